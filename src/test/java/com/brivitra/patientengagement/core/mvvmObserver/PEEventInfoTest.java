/*
 * Shows that PEEventInfo keeps a single listener per observer, so a second observe replaces the
 * first, and that registering the observer again with PEBindingManager ends its binding.
 */
package com.brivitra.patientengagement.core.mvvmObserver;

import static org.junit.Assert.assertEquals;

import org.junit.Test;

import java.util.ArrayList;
import java.util.List;

public class PEEventInfoTest {

    @Test
    public void observingAgainReplacesTheBindingAndRegisteringAgainEndsIt() {
        PEEventInfo<String> event = new PEEventInfo<>();
        Object observer = new Object();
        final List<String> received = new ArrayList<>();
        PEBindingManager.register(observer);
        event.observe(observer, new IPEEventInfoListener<Object, String>() {
            @Override
            public void onEvent(Object o, String info) {
                received.add("first " + info);
            }
        });
        event.observe(observer, new IPEEventInfoListener<Object, String>() {
            @Override
            public void onEvent(Object o, String info) {
                received.add("second " + info);
            }
        });

        event.fire("a");
        PEBindingManager.register(observer);
        event.fire("b");

        // Only "second a" arrives: the first listener was replaced, and "b" fires after the second
        // register.
        assertEquals(1, received.size());
        assertEquals("second a", received.get(0));
    }
}
