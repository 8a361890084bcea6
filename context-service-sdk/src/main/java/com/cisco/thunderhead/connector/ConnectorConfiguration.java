package com.cisco.thunderhead.connector;

import java.util.ArrayList;
import java.util.List;

/**
 * Settings handed to a connector's init, such as LAB_MODE or REQUEST_TIMEOUT, in the order they
 * were added.
 */
public class ConnectorConfiguration {
    private final List<Item> list = new ArrayList<Item>();

    public ConnectorConfiguration addProperty(String key, Object value) {
        list.add(new Item(key, value));
        return this;
    }

    public List<Item> getList() {
        return list;
    }

    public static class Item {
        private final String key;
        private final Object value;

        public Item(String key, Object value) {
            this.key = key;
            this.value = value;
        }

        public String getKey() {
            return key;
        }

        public Object getValue() {
            return value;
        }
    }
}
