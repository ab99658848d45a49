/* Stand-in for the Samsung camera SDK's SCameraProcessorParameter (not served): a processor's parameters by key. */
package com.samsung.android.sdk.camera.processor;

import java.util.HashMap;
import java.util.Map;

public class SCameraProcessorParameter {
    private final Map<String, Object> values = new HashMap<String, Object>();

    public Object get(String key) {
        return values.get(key);
    }

    public void set(String key, Object value) {
        values.put(key, value);
    }
}
