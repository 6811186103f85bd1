package se.telsatia.map.common;

import static org.junit.jupiter.api.Assertions.assertArrayEquals;
import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertFalse;
import static org.junit.jupiter.api.Assertions.assertTrue;

import java.io.ByteArrayInputStream;
import java.io.ByteArrayOutputStream;

import org.junit.jupiter.api.Test;

class RandomStreamTest {

  @Test
  void savedPropertiesAreReadBackPerObject() throws Exception {
    ByteArrayOutputStream bytes = new ByteArrayOutputStream();
    try (RandomOutputStream out = new RandomOutputStream(bytes)) {
      out.writePropertyBooleanArray("selArr", new boolean[] { true, false, true });
      out.writePropertyBoolean("rs", false);
      out.writePropertyInt("nr", 6);
      out.endProperties();
      out.writePropertyString("title", "Second");
      out.endProperties();
    }
    RandomInputStream in = new RandomInputStream(new ByteArrayInputStream(bytes.toByteArray()));
    assertEquals(RandomOutputStream.SAVE_VERSION, in.getSaveVersion());
    MapProperty first = in.readProperties();
    assertTrue(first.hasProperty("selArr"));
    assertArrayEquals(new boolean[] { true, false, true }, first.getLVBooleanArray());
    assertFalse(first.getPropertyBoolean("rs", true));
    assertEquals(6, first.getPropertyInt("nr", 4));
    assertEquals(4, first.getPropertyInt("missing", 4));
    assertEquals("Second", in.readProperties().getPropertyString("title", null));
  }
}
