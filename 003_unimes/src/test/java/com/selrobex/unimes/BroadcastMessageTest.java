/*
 * Checks BroadcastMessage, a receiver that forwards intents matching its filter name and category
 * to the runtime as OnSignalEvent calls. Each test creates it with object 1, memory 2 and id 3 and
 * sets the action and the category. signal() then sends one non-matching broadcast and one
 * matching broadcast that carries four extras of different types. Without data filters only the
 * extra names and type codes are reported. setFilter adds typed filters that report values, and it
 * also stops the receiver, so start must follow. The default output is XML, and format 1 switches
 * to JSON.
 */
package com.selrobex.unimes;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotEquals;
import static org.junit.Assert.assertTrue;

import android.content.Intent;

import com.e1c.mobile.App;
import com.e1c.mobile.AppTestBase;

import org.junit.Before;
import org.junit.Test;

import java.util.List;

public class BroadcastMessageTest extends AppTestBase {
    static final String ACTION = "com.example.SIGNAL";
    BroadcastMessage receiver;

    @Before
    public void create() {
        // 1, 2 and 3 come back as object, memory and id in every recorded event.
        receiver = new BroadcastMessage(App.sActivity, 1, 2, 3);
        receiver.show();
        receiver.setFilterName(ACTION);
        receiver.addCategory("com.example.CATEGORY");
    }

    List<String> signal() {
        // Different action, so the receiver must drop it; only the matching broadcast adds an
        // event.
        app.sendBroadcast(new Intent("com.example.OTHER").putExtra("text", "ignored"));
        app.sendBroadcast(new Intent(ACTION).addCategory("com.example.CATEGORY").putExtra("text", "hi")
                .putExtra("count", 5).putExtra("flags", new boolean[] {true, false}).putExtra("bytes", "AB".getBytes()));
        idleMain();
        // Returns every event recorded so far in the test, so a second call still includes the
        // first event.
        return calls("BroadcastMessage.OnSignalEvent");
    }

    @Test
    public void withoutFiltersEveryExtraIsListedWithItsType() {
        assertTrue(receiver.start());
        // Index 0 is the matching broadcast, since the non-matching one recorded nothing.
        String xml = signal().get(0);
        assertTrue(xml, xml.startsWith("BroadcastMessage.OnSignalEvent object=1 memory=2 id=3 data=<?xml"));
        assertTrue(xml.contains("<MessageData><FilterName>" + ACTION + "</FilterName>"));
        // Type codes seen here: string 0, int 6, boolean array 17, byte array 15.
        assertTrue(xml.contains("<FilterData datatype=\"0\" name=\"text\"/>"));
        assertTrue(xml.contains("<FilterData datatype=\"6\" name=\"count\"/>"));
        assertTrue(xml.contains("<FilterData datatype=\"17\" name=\"flags\"/>"));
        assertTrue(xml.contains("<FilterData datatype=\"15\" name=\"bytes\"/>"));
        receiver.setOutputFormat(1);
        // Index 1, because the earlier XML event is still in the list.
        String json = signal().get(1);
        assertTrue(json, json.contains("data={\"FilterName\":\"" + ACTION + "\",\"FilterData\":["));
        assertTrue(json.contains("{\"name\":\"count\",\"datatype\":6}"));
        // The third signal brings the total to three, one event per signal.
        assertEquals(2, signal().size() - 1);
    }

    @Test
    public void aSignalWithoutExtrasArrivesInBothFormats() {
        assertTrue(receiver.start());
        Intent bare = new Intent(ACTION).addCategory("com.example.CATEGORY");
        // The same bare intent is sent once per format: XML gives a MessageData with only
        // FilterName, and JSON gives an empty FilterData array.
        app.sendBroadcast(bare);
        idleMain();
        receiver.setOutputFormat(1);
        app.sendBroadcast(bare);
        idleMain();
        List<String> events = calls("BroadcastMessage.OnSignalEvent");
        assertEquals(2, events.size());
        assertTrue(events.get(0), events.get(0).endsWith("<MessageData><FilterName>" + ACTION + "</FilterName></MessageData>"));
        assertTrue(events.get(1), events.get(1).endsWith("data={\"FilterName\":\"" + ACTION + "\",\"FilterData\":[]}"));
    }

    @Test
    public void typedFiltersGiveTheValues() {
        // Each setFilter adds one data filter for a named extra and type; the three filters are
        // reported in the order they were added.
        assertTrue(receiver.setFilter("<f><dataExtra name=\"count\" dataType=\"6\"/></f>"));
        assertTrue(receiver.setFilter("<f><dataExtra name=\"flags\" dataType=\"17\"/></f>"));
        // arrayToString makes the byte array appear as text, so "AB" is shown instead of the byte
        // values.
        assertTrue(receiver.setFilter("<f><dataExtra name=\"bytes\" dataType=\"15\" arrayToString=\"true\"/></f>"));
        assertTrue(receiver.start());
        String xml = signal().get(0);
        assertTrue(xml, xml.contains("<FilterData name=\"count\">5</FilterData>"
                + "<FilterData name=\"flags\"><ArrayValue>true</ArrayValue><ArrayValue>false</ArrayValue></FilterData>"
                + "<FilterData name=\"bytes\">AB</FilterData>"));
        // Once typed filters exist, an extra without a filter, such as text, is left out.
        assertFalse(xml.contains("text"));
        // replacing a filter restarts nothing: setFilter stops the receiver
        assertTrue(receiver.setFilter("<f><dataExtra name=\"bytes\" dataType=\"15\"/></f>"));
        // The receiver is stopped, so signal() adds nothing and the count stays at the first
        // event.
        assertEquals(1, signal().size());
        assertTrue(receiver.start());
        receiver.setOutputFormat(1);
        String json = signal().get(1);
        // Without arrayToString, the replaced bytes filter gives 65 and 66, the bytes of "AB".
        assertTrue(json, json.contains("[{\"count\":5},{\"flags\":[true,false]},{\"bytes\":[65,66]}]"));
    }

    @Test
    public void errors() {
        // A dataExtra without a name fails with its own error description.
        assertFalse(receiver.setFilter("<f><dataExtra dataType=\"6\"/></f>"));
        assertEquals("Data name is void or empty", receiver.getLastErrorDesc());
        // Malformed XML also fails, with some nonzero error code.
        assertFalse(receiver.setFilter("<f><dataExtra"));
        assertNotEquals(0, receiver.getLastError());
        receiver.setFilterName("");
        // An empty filter name makes start fail with code -1.
        assertFalse(receiver.start());
        assertEquals(-1, receiver.getLastError());
        assertEquals("Filter name is void or empty", receiver.getLastErrorDesc());
    }
}
