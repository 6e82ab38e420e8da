/*
 * Copies each reported capacity, in bytes, into the target pool's bufferBytes, replacing the
 * previous value.
 */
package com.fennolor.xfial;

class TrackIndexSetter implements SXFITrack.CapacityListener {
    final SXFITrack.BufferPool target;

    TrackIndexSetter(SXFITrack.BufferPool target) {
        this.target = target;
    }

    @Override
    public void onCapacityChanged(int bytes) {
        target.bufferBytes = bytes;
    }
}
