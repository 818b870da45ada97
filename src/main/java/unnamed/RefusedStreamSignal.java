/*
 * Answers a stream refusal by closing the sink with REFUSED_STREAM and a null second argument.
 */
package unnamed;

public final class RefusedStreamSignal extends StreamSignal {

    @Override
    public final void sendRefusal(StreamSink sink) {
        sink.close(Http2ErrorCode.REFUSED_STREAM, null);
    }
}
