package com.torrelia.auth

/**
 * Posted on EventBus when a code was sent: "send_code.success" or "send_code.failed".
 */
class SendCodeEvent(val status: String)
