package app.backup

import com.galmefen.piano.keyboard.config.GlobalSettings

/** Records where the backup progress prompt was shown: after a lesson (kind 0) or after a task. */
class BackupProgressCallback(
    @JvmField val owner: ProgressBackupContext,
    @JvmField val kind: Int,
) : (Any?) -> Unit {
    /**
     * Kind 0 expects an Int argument; every other kind expects a GlobalSettings.Position, and any
     * other argument makes the cast throw.
     */
    override fun invoke(p1: Any?) {
        when (kind) {
            (0) -> {
                owner.userDefaults.addBackupProgressShownAfterLesson(p1 as Int)
                return
            }
        }

        owner.userDefaults.addBackupProgressShownAfterTask(p1 as GlobalSettings.Position)
    }
}
