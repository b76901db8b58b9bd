// Stand-in for the leonids particle renderer's scale modifier (see ParticleSystem).
package com.plattysoft.leonids.modifiers;

public class ScaleModifier {
    public ScaleModifier(float initialValue, float finalValue, long startMilis, long endMilis) {
    }
}
