package app.core.client.feature.common.mvp;

/**
 * A screen that a presenter drives.
 */
public interface BaseView {
}
