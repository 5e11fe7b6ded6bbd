package unnamed;

import static org.junit.Assert.assertEquals;

import org.junit.Test;

public class FixedLengthSourceTest {
    @Test
    public void readAsksNoMoreThanTheCallerWants() {
        long[] asked = new long[1];
        Source body = (byteCount, sink) -> asked[0] = byteCount;
        FixedLengthSource source = new FixedLengthSource(new Connection(new ConnectionCache(new TaskRunner())), body, 10000);
        assertEquals(10, source.read(10, new Buffer()));
        assertEquals(9990, source.bytesRemaining);
    }
}
