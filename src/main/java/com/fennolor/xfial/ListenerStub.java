/*
 * Empty package-private class with no fields or methods.
 */
package com.fennolor.xfial;

class ListenerStub {
}
