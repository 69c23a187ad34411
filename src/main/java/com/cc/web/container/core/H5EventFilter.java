/*
 * Collects the action names a plugin listens for; a HashSet drops duplicates and iterates in no
 * fixed order.
 */
package com.cc.web.container.core;

import java.util.HashSet;
import java.util.Iterator;
import java.util.Set;

public class H5EventFilter  {
    private Set<String> actions = new HashSet<String>();

    public void addAction(String action) {
        actions.add(action);
    }

    public Iterator<String> actionIterator() {
        return actions.iterator();
    }
}
