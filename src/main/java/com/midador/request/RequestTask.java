package com.midador.request;

/**
 * Worker body that runs the request, then broadcasts unless a timeout or a cancel got there first.
 */
class RequestTask implements Runnable {
    final ApiRequest owner;
    RequestTask(ApiRequest owner) { this.owner = owner; }

    public void run() {
        owner.runRequest();
        if (!owner.cancelled)
            owner.broadcastResult();
    }
}
