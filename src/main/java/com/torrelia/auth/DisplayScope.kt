/*
 * Four constants naming display scopes, with no behavior attached to them here.
 */
package com.torrelia.auth

enum class DisplayScope {
    CURRENT_ACTIVITY,
    FOREGROUND,
    BACKGROUND,
    ALL_TIME
}
