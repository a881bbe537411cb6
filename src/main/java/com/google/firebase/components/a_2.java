/*
 * Supplies a value on demand: each get() wraps the stored component and runtime in a new
 * RestrictedComponentContainer and returns what component.f.e gives for it.
 */
package com.google.firebase.components;

import com.google.firebase.inject.Provider;

public final class a_2 implements Provider {
    public final ComponentRuntime a;
    public final Component b;

    public a_2(ComponentRuntime componentRuntime, Component component) {
        this.a = componentRuntime;
        this.b = component;
    }

    @Override
    public final Object get() {
        ComponentRuntime componentRuntime = this.a;
        // getClass() throws NullPointerException when the runtime is null, so a missing runtime
        // fails here before any container is built.
        componentRuntime.getClass();
        Component component = this.b;
        return component.f.e(new RestrictedComponentContainer(component, componentRuntime));
    }
}
