/*
 * Checks XmlFile.load, which parses a stream into a Node tree. A Node gives its tag and its
 * attributes, as strings or as ints with a default. It also gives trimmed text content and finds
 * direct children by tag. Malformed or empty input must make load return null.
 */
package com.telsafen.android.ui;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;

import java.io.ByteArrayInputStream;
import java.io.InputStream;
import java.nio.charset.StandardCharsets;
import java.util.Map;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

@RunWith(RobolectricTestRunner.class)
public class XmlFileTest {
    private static InputStream stream(String xml) {
        // UTF-8, matching the declaration in the sample.
        return new ByteArrayInputStream(xml.getBytes(StandardCharsets.UTF_8));
    }

    @Test
    public void readsSolitaireFile() {
        // The sample mixes an XML declaration, an entity, a nested Comment, padded text and a
        // CDATA section.
        XmlFile.Node root = XmlFile.load(stream("<?xml version=\"1.0\" encoding=\"utf-8\"?>\n"
                + "<Solitaire Version=\"7\" Type=\"2\" Name=\"Kings &amp; Queens\" PublishCode=\"x1\">\n"
                + "  <Rules Decks=\"2\" Piles=\"10\"><Comment>inner</Comment></Rules>\n"
                + "  <Comment>  Build four piles.\n  </Comment>\n"
                + "  <Demo><![CDATA[1 <2> 3]]></Demo>\n"
                + "</Solitaire>"));

        assertEquals("Solitaire", root.getTag());
        // A present attribute wins over the default: 7, not 8; a missing one gives the default.
        assertEquals(7, root.getIntAttr("Version", 8));
        assertEquals(-1, root.getIntAttr("PublishId", -1));
        // "x1" is not a number, so getIntAttr falls back to 0 while getAttribute still returns
        // "x1".
        assertEquals(0, root.getIntAttr("PublishCode", 0));
        assertEquals("x1", root.getAttribute("PublishCode"));
        // The &amp; entity comes back decoded.
        assertEquals("Kings & Queens", root.getAttribute("Name", ""));
        assertNull(root.getAttribute("Author"));
        assertEquals("", root.getAttribute("Author", ""));
        // The root holds only whitespace between its children, which reads as empty content.
        assertEquals("", root.getContent());

        // Only direct children are found: the root's Comment, not the one inside Rules.
        assertEquals("Build four piles.", root.getNode("Comment").getContent());
        // CDATA text is kept as written, angle brackets included.
        assertEquals("1 <2> 3", root.getNode("Demo").getContent());
        assertNull(root.getNode("DemoV2"));
        XmlFile.Node rules = root.getNode("Rules");
        // getAttributes holds exactly the two attributes; Map.equals ignores order.
        assertEquals(Map.of("Decks", "2", "Piles", "10"), rules.getAttributes());
        assertEquals("inner", rules.getNode("Comment").getContent());
    }

    @Test
    public void malformedInputGivesNull() {
        // An unclosed child, an unclosed root and empty input each give null.
        assertNull(XmlFile.load(stream("<Solitaire Name=\"a\"><Rules></Solitaire>")));
        assertNull(XmlFile.load(stream("<Solitaire Name=\"a\">")));
        assertNull(XmlFile.load(stream("")));
    }
}
