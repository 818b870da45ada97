/*
 * Cancellation exception carrying the download call it concerns; the transient field is left out
 * when serialized.
 */
package unnamed;

import java.util.concurrent.CancellationException;

public final class CoroutineCancellation extends CancellationException {
    public final transient TaskHandle job;

    public CoroutineCancellation(String message, DownloadCall downloadCall) {
        super(message);
        this.job = downloadCall;
    }
}
