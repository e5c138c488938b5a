// Stand-in for Firebase's ComponentRegistrar (not served here): a source of components.
package com.google.firebase.components;

import component.Component;

import java.util.List;

public interface ComponentRegistrar {
    List<Component> getComponents();
}
