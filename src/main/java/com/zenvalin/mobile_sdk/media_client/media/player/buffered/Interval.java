package com.zenvalin.mobile_sdk.media_client.media.player.buffered;

/**
 * A pair of time bounds. Nothing here checks that the minimum does not exceed the maximum.
 */
public class Interval {

  /**
   * Minimum time interval.
   */
  private long _minInterval = 0;

  /**
   * Maximum time interval.
   */
  private long _maxInterval = 0;

  /**
   * Build a new instance of {@link Interval} with the given
   * minimum and maximum time intervals.
   *
   * @param minInterval the minimum time interval
   * @param maxInterval the maximum time interval
   */
  public Interval(final long minInterval, final long maxInterval) {
    // Both values are stored as given, including negative or swapped bounds.
    this._minInterval = minInterval;

    this._maxInterval = maxInterval;
  }

  /**
   * Gets maximum time interval.
   *
   * @return the maximum interval
   */
  public long getMaxInterval() {
    return _maxInterval;
  }

  /**
   * Gets minimum time interval.
   *
   * @return the minimum interval
   */
  public long getMinInterval() {
    return _minInterval;
  }

  /**
   * Sets the maximum time interval.
   *
   * @param maxInterval the new maximum interval
   */
  public void setMaxInterval(final long maxInterval) {
    this._maxInterval = maxInterval;
  }

  /**
   * Sets the minimum time interval.
   *
   * @param minInterval the new minimum interval
   */
  public void setMinInterval(final long minInterval) {
    this._minInterval = minInterval;
  }

}
