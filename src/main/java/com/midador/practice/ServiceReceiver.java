package com.midador.practice;

import com.midador.common.EventReceiver;

/**
 * The receiver BTService holds; nothing is registered for it yet.
 */
class ServiceReceiver extends EventReceiver {
}
