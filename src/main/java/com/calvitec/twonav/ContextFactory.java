/*
 * An empty EglContextFactory whose package constructor takes an EnterKeyListener that it never
 * stores or reads.
 */
package com.calvitec.twonav;

class ContextFactory implements EglContextFactory {
    ContextFactory(EnterKeyListener access) {}

    private ContextFactory() {}
}
