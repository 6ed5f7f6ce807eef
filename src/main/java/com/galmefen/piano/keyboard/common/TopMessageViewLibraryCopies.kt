/*
 * The parts taken out of TopMessageView.kt so that it builds: branches and
 * members that copy library code (no project code constructs them; the libraries hold that
 * code) and dead code that nothing calls. Kept here as they stood in the first commit, out of
 * the build (left-out.txt).
 */

// lines 40-48 of the first commit's TopMessageView.kt
                TextEvent.Icon.UP_ARROW,
                TextEvent.Icon.WALK_FORWARD,
                TextEvent.Icon.WALK_BACKWARD -> 2131231167
                TextEvent.Icon.ROGUE_ICON,
                TextEvent.Icon.GLOBE_ICON -> 2131231136
                TextEvent.Icon.SCREEN_SWIPE_RIGHT -> 2131231171
                TextEvent.Icon.SCREEN_SWIPE_LEFT,
                TextEvent.Icon.ICON_KEYBOARD -> 2131231116
                TextEvent.Icon.FOOT_PEDAL -> 2131231106

// lines 50-53 of the first commit's TopMessageView.kt
                TextEvent.Icon.FLAT -> 2131231100
                TextEvent.Icon.SHARP -> 2131231173
                TextEvent.Icon.LEFT_HAND -> 2131231123
                TextEvent.Icon.RIGHT_HAND -> 2131231124
