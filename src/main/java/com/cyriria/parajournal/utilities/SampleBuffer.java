package com.cyriria.parajournal.utilities;

/**
 * One cell of the distance optimiser: the summed length of the best chain of legs ending at a
 * point, and the indices of the chain's earlier points, all starting at zero.
 */
class SampleBuffer {
    float distance;
    int [] chain;

    SampleBuffer() {
        this.distance = 0;
        this.chain = new int[5];
    }
}
