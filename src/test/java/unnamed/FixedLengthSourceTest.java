/*
 * Checks that a FixedLengthSource over a 10000-byte body passes on a 10-byte read whole and lowers
 * bytesRemaining to 9990.
 */
package unnamed;

import static org.junit.Assert.assertEquals;

import org.junit.Test;

public class FixedLengthSourceTest {
    @Test
    public void readAsksNoMoreThanTheCallerWants() {
        Source body = (byteCount, sink) -> byteCount;
        FixedLengthSource source = new FixedLengthSource(new Connection(new ConnectionCache(new TaskRunner())), body, 10000);
        assertEquals(10, source.read(10, new Buffer()));
        assertEquals(9990, source.bytesRemaining);
    }
}
