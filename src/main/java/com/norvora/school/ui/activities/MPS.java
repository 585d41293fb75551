/*
 * Enumerates four states: a null state, idle, started and paused.
 */
package com.norvora.school.ui.activities;

enum MPS {

    STATE_NULL,
    IDLE,
    STARTED,
    PAUSED,
}
