/*
 * Hands RTSP responses from the thread that reads them to threads waiting on a CSeq. addResponse
 * queues a response, records its arrival time and wakes every waiter. waitForResponse blocks on
 * the same monitor until a response with that CSeq is queued, then removes and returns it. A
 * shared timer purges arrival times older than 90 seconds once a minute, which bounds what
 * isReceived reports, and close cancels that purge.
 */
package com.zenvalin.mobile_sdk.media_client.rtsp.core.rtsp;

import com.zenvalin.mobile_sdk.camera_core.util.Log;

import java.util.ArrayList;
import java.util.Iterator;
import java.util.List;
import java.util.Map;
import java.util.Timer;
import java.util.TimerTask;
import java.util.TreeMap;
import java.util.concurrent.TimeoutException;

public class RtspResponseTracker {

    private static final String LOG_TAG = "RtspResponseTracker";
    private static final long OLD_RESPONSES_THRESHOLD_IN_MS = 90000;
    private static final long TIMER_RATE_IN_MS = 60000;

    /**
     * One static timer thread serves every tracker; close cancels only this tracker's task, never
     * the timer.
     */
    private static Timer TIMER = new Timer();

    private List<RtspResponse> _responses;
    private Map<Integer, Long> _received;
    private TimerTask _task;

    public RtspResponseTracker() {
        _responses = new ArrayList<RtspResponse>();
        _received = new TreeMap<Integer, Long>();
        _task = new TimerTask() {

            public void run() {
                long olderThan = System.currentTimeMillis() - OLD_RESPONSES_THRESHOLD_IN_MS;
                synchronized (RtspResponseTracker.this) {
                for (Iterator<Map.Entry<Integer, Long>> it = _received.entrySet().iterator(); it.hasNext(); ) {
                    Map.Entry<Integer, Long> e = it.next();
                    if (e.getValue() < olderThan) {
                        it.remove();
                    }
                }
                }
            }
        };
        TIMER.schedule(_task, TIMER_RATE_IN_MS, TIMER_RATE_IN_MS);
    }

    public synchronized void addResponse(RtspResponse r) {
        Log.d(LOG_TAG, "addResponse()::" + r);

        // A repeated CSeq overwrites the earlier arrival time.
        _received.put(r.getCseq(), System.currentTimeMillis());
        _responses.add(r);
        notifyAll();
    }

    public void close() {
        if (_task != null) {
            _task.cancel();
        }
    }

    public synchronized boolean isReceived(int cseq) {
        return _received.containsKey(cseq);
    }

    public synchronized RtspResponse waitForResponse(int cseq) throws TimeoutException {
        RtspResponse r;

        RtspResponse fake = new RtspResponse(cseq);

        long startTime = System.currentTimeMillis();
        long timeoutTime = startTime + 30000L;

        // wait releases the lock so addResponse can run, and the 3 s cap makes each pass recheck
        // the queue until the 30 s deadline. Interruption restores the flag and stops waiting,
        // ending in TimeoutException unless the response has already arrived.
        while (!_responses.contains(fake) && timeoutTime > System.currentTimeMillis()) {
            try {
                wait(3000L);
            } catch (InterruptedException e) {
                Thread.currentThread().interrupt();
                break;
            }
        }
        if (!_responses.contains(fake)) {
            throw new TimeoutException();
        } else {
            // response received
            Log.d(LOG_TAG, "found response: " + fake);
            // Removes only the first match; a response with a duplicate CSeq stays queued for a
            // later call.
            r = _responses.remove(_responses.indexOf(fake));
        }
        return r;
    }
}
