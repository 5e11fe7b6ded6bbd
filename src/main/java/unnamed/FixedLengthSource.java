/*
 * Reads a response body of known length from an underlying source, counting bytesRemaining down
 * and finishing the exchange as COMPLETE at zero. If the stream ends early, or a close cannot
 * drain the rest, the connection is marked for no new exchanges and the exchange finishes with
 * ERROR.
 */
package unnamed;

import java.io.IOException;
import java.net.ProtocolException;

public final class FixedLengthSource extends AbstractSource {
    public final Connection connection;
    public long bytesRemaining;

    public FixedLengthSource(Connection connection, Source source, long j) {
        super(connection, source);
        source.getClass();
        this.connection = connection;
        this.bytesRemaining = j;
        // An empty body is complete at once, so read returns -1 straight away.
        if (j == 0) {
            finish(Phase.COMPLETE);
        }
    }

    public final void close() {
        if (this.closed) {
            return;
        }
        if (this.bytesRemaining != 0) {
            boolean z = false;
            try {
                // Tries to drain the unread bytes with a limit of 100 so the connection can be
                // kept; a false result or an IOException leaves z false.
                z = Util.discard(this, 100);
            } catch (IOException e) {
            }
            if (!z) {
                this.connection.pool.noNewExchanges();
                finish(Connection.ERROR);
            }
        }
        this.closed = true;
    }

    public final long read(long j, Buffer buffer) {
        buffer.getClass();
        if (this.closed) {
            Failures.failState("closed");
            return 0L;
        } else if (this.bytesRemaining == 0) {
            return -1L;
        } else {
            // Asks for the smaller of the requested count and bytesRemaining.
            long j2 = super.read(j < this.bytesRemaining ? j : this.bytesRemaining, buffer);
            if (j2 == -1) {
                this.connection.pool.noNewExchanges();
                ProtocolException protocolException = new ProtocolException("unexpected end of stream");
                finish(Connection.ERROR);
                throw sneakyThrow(protocolException);
            }
            long j3 = this.bytesRemaining - j2;
            this.bytesRemaining = j3;
            if (j3 == 0) {
                finish(Phase.COMPLETE);
            }
            return j2;
        }
    }

    // Rethrows any throwable without declaring it.
    private static <T extends Throwable> RuntimeException sneakyThrow(Throwable thrown) throws T {
        throw (T) thrown;
    }
}
