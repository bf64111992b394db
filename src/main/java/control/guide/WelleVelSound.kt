/*
 * Plays guide audio samples through the shared MediaPlayerManager and AudioFocusManager instances,
 * driven by command statuses. observe must run first: when resource data arrives, both sample
 * files are resolved and sample1 starts. After that, operation and operationStatus pairs switch
 * samples, pause or resume playback. onControlAction pauses on 0, and stops and releases on 1.
 * Each start or resume requests audio focus with one lazily built listener, and releasePlay
 * abandons that same listener.
 */
package control.guide

import android.media.AudioManager
import android.media.MediaPlayer
import android.net.Uri
import androidx.lifecycle.LifecycleOwner
import com.oplus.melody.model.repository.zenmode.FocusChangeListener
import app.wellevel.CommandStatus
import app.wellevel.WelleVelViewModel
import app.wellevel.GuideResource
import java.io.File
import app.util.ByteArrays
import util.AppContext
import util.AudioFocusManager
import util.Logger2
import util.MediaPlayerManager
import util.PlayerPreparedListener

class WelleVelSound: ControlCommandReceiver() {
    /**
     * Stays null until resource data arrives; startPlay with a null file only requests focus.
     */
    var sample1File: File? = null
    var sample2File: File? = null
    var playStatus: Int = 0
    /**
     * Built once, so requestFocus and abandonFocus receive the same listener object.
     */
    val audioFocusListener : AudioManager.OnAudioFocusChangeListener by lazy {
        FocusChangeListener(this, 1)
    }
    override fun onControlAction(action: Int) {
        when(action){
            1 -> {
                stopPlay()
                releasePlay()
            }
            0 -> {
                pausePlay()
            }
        }
    }

    override fun onStatusChanged(commandStatus: CommandStatus) {
        Logger2.d("WelleVelSoundStatus", "onStatusChanged: ${commandStatus.operation}")
        playStatus = commandStatus.operation
        // Operations 2 and 7 mirror each other. With operation 2, status 0 stops playback and
        // plays sample2, and status 2 plays sample1; operation 7 swaps the two files. Unlisted
        // pairs do nothing.
        when(commandStatus.operation){
            2 -> {
                when(commandStatus.operationStatus){
                    0 -> {
                        stopPlay()
                        startPlay(sample2File)
                    }
                    2 -> {
                        startPlay(sample1File)
                    }
                }
            }
            7 -> {
                when(commandStatus.operationStatus){
                    0 -> {
                        stopPlay()
                        startPlay(sample1File)
                    }
                    2 -> {
                        startPlay(sample2File)
                    }
                }
            }
            0 -> {
                when (commandStatus.operationStatus) {
                    0 -> {
                        pausePlay()
                    }
                    2 -> {
                        resumePlay()
                    }
                }
            }
            // Operations 3 and 4 only resume playback, and only when the status is 2.
            3, 4 -> {
                if (commandStatus.operationStatus == 2) {
                    resumePlay()
                }
            }
            1 -> {
                when(commandStatus.operationStatus){
                    0 -> {
                        resumePlay()
                    }
                }
            }
        }
    }

    override fun observe(owner: LifecycleOwner, vm:WelleVelViewModel) {
        super.observe(owner, vm)
        vm.resourceData.observe(owner) { resource: GuideResource ->
            sample1File = ByteArrays.resolveFile(AppContext.context, resource.sample1, resource.rootPath)
            sample2File = ByteArrays.resolveFile(AppContext.context, resource.sample2, resource.rootPath)
            // Runs on every emission, so each new resource restarts playback from sample1.
            startPlay(sample1File)
        }
    }

    fun pausePlay() {
        Logger2.d("WelleVelSoundStatus", "pausePlay: ")
        MediaPlayerManager.Holder.INSTANCE.pause()
    }
    fun resumePlay() {
        Logger2.d("WelleVelSoundStatus", "resumePlay: ")
        AudioFocusManager.Holder.INSTANCE.requestFocus(audioFocusListener, "WelleVelSoundStatus")
        val playerManager = MediaPlayerManager.Holder.INSTANCE
        val player = playerManager.player
        // Resumes only an existing player whose manager state is 3, setting the state to 2 before
        // starting it; in any other state playback is unchanged, though focus was still requested.
        if (player != null && playerManager.state == 3) {
            playerManager.state = 2
            MediaPlayerManager.startPlayer(player)
        }
    }


    fun startPlay(file: File?) {
        Logger2.d("WelleVelSoundStatus", "startPlay: ${file?.name}")
        AudioFocusManager.Holder.INSTANCE.requestFocus(audioFocusListener, "WelleVelSoundStatus")
        file?.let {
            val playerManager = MediaPlayerManager.Holder.INSTANCE
            val uri = Uri.fromFile(it)
            // Stops the current playback before the manager's player is replaced with a new
            // MediaPlayer.
            playerManager.stop()
            val player = MediaPlayer()
            playerManager.player = player
            try {
                player.setDataSource(AppContext.context, uri)
                player.prepareAsync()
                player.isLooping = false
                player.setOnPreparedListener(PlayerPreparedListener(playerManager, true, 1))
                player.setOnCompletionListener(null)
            } catch (e: Exception) {
                Logger2.log(6, "MelodyMediaPlayer", "createPlayer error: ", e)
            }
        }
    }
    fun stopPlay(){
        Logger2.d("WelleVelSoundStatus", "stopPlay: ")
        MediaPlayerManager.Holder.INSTANCE.stop()
    }

    fun releasePlay(){
        Logger2.d("WelleVelSoundStatus", "releasePlay: ")
        MediaPlayerManager.Holder.INSTANCE.apply {
            // Stops only when a player exists; abandoning focus and the reset run either way.
            if (this.hasPlayer()) {
                stop()
            }
            AudioFocusManager.Holder.INSTANCE.abandonFocus(audioFocusListener,"WelleVelSoundStatus")
            reset()
        }
    }


}
