/*
 * Provides Android audio playback on top of a base audio class, and adds loading of music and
 * sounds stored inside a zip archive. When a handle is a JInZipFileHandle, the archive file is
 * opened read-only. The entry's byte range inside it is then passed straight to MediaPlayer for
 * music or to SoundPool for sounds; any other handle goes to the base class. Every MediaMusic is
 * kept in a shared list, locked by synchronizing on the list itself, so dispose can release each
 * live player before it releases the pool. A null soundPool means audio was disabled by the
 * config, and both loaders and dispose check it first.
 */
package com.talvovex.jarvis.platform.android;

import android.app.Activity;
import android.content.Context;
import android.media.AudioManager;
import android.media.MediaPlayer;
import android.media.SoundPool;
import android.os.ParcelFileDescriptor;

import com.badlogic.gdx.Audio;
import com.badlogic.gdx.Gdx;
import com.badlogic.gdx.audio.Music;
import com.badlogic.gdx.audio.Sound;
import com.badlogic.gdx.backends.android.AndroidApplicationConfiguration;
import com.badlogic.gdx.files.FileHandle;
import com.badlogic.gdx.utils.IntArray;
import com.talvovex.jarvis.file.JInZipFileHandle;

import java.io.IOException;
import java.util.ArrayList;
import java.util.List;

import archive.FileList.ZipEntryInfo;

public class AndroidAudio extends audiobase.BaseAudio {
    /**
     * Filled by newMusic and emptied by MediaMusic.dispose. Every access locks on the list itself,
     * because players can be created and disposed from different call paths while
     * AndroidAudio.dispose walks it.
     */
    protected final List<MediaMusic> musics = new ArrayList<MediaMusic>();
    /**
     * Null exactly when config.disableAudio was set, so this field also serves as the "audio
     * enabled" flag checked by every public method.
     */
    public final SoundPool soundPool;
    public final AudioManager audioManager;

    public AndroidAudio (Audio audio, Context context, AndroidApplicationConfiguration config) {
        super(audio);
        if (!config.disableAudio) {
            // The pool allows at most config.maxSimultaneousSounds concurrent streams and plays on
            // the music stream, the same stream the volume keys are bound to below.
            soundPool = new SoundPool(config.maxSimultaneousSounds, AudioManager.STREAM_MUSIC, 100);
            audioManager = (AudioManager)context.getSystemService(Context.AUDIO_SERVICE);
            // Only an Activity can bind the hardware volume keys to a stream; any other Context
            // skips this and keeps the system default.
            if (context instanceof Activity) {
                ((Activity)context).setVolumeControlStream(AudioManager.STREAM_MUSIC);
            }
        } else {
            // Both fields are final, so the disabled branch must still assign them; null is what
            // the later checks look for.
            soundPool = null;
            audioManager = null;
        }
    }

    public Music newMusic (FileHandle file) {
        if (soundPool == null) throw new RuntimeException("Android audio is not enabled by the application config.");
        // Handles that do not point into a zip archive are loaded by the base implementation
        // unchanged.
        if (! (file instanceof JInZipFileHandle)) {
            return super.newMusic(file);
        }
        JInZipFileHandle jinZipFileHandle = (JInZipFileHandle)file;
        ZipEntryInfo inZipEntry = jinZipFileHandle.getInZipEntry();
        try {
            // Open zip file file descriptor
            ParcelFileDescriptor descriptor = ParcelFileDescriptor.open(inZipEntry.zipFileAsFile,  ParcelFileDescriptor.MODE_READ_ONLY);

            // Use FileDescriptor to load music
            MediaPlayer mediaPlayer = new MediaPlayer();
            try {
                // The player reads directly from the archive file, starting at the entry's
                // startIndexInZipFile offset and spanning its compressed size. Nothing is extracted to
                // a separate file first.
                mediaPlayer.setDataSource(descriptor.getFileDescriptor(), inZipEntry.startIndexInZipFile, inZipEntry.entry.getCompressedSize());
                // Preparing here, synchronously, is why a new MediaMusic starts with prepared = true
                // and can play at once.
                mediaPlayer.prepare();
            } catch (IOException ex) {
                mediaPlayer.release();
                throw ex;
            } finally {
                descriptor.close();
            }
            MediaMusic music = new MediaMusic(this, mediaPlayer);
            // Registration happens under the list lock because AndroidAudio.dispose iterates the
            // same list.
            synchronized (musics) {
                musics.add(music);
            }
            return music;
        } catch (IOException ex) {
            // Any IOException from opening the archive, setting the source or preparing is
            // rethrown unchecked, with the handle in the message.
            throw new RuntimeException("Error loading audio file: " + file + "\nNote: Internal audio files must be placed in the assets directory.", ex);
        }
    }

    public Sound newSound (FileHandle file) {
        if (soundPool == null) throw new RuntimeException("Android audio is not enabled by the application config.");
        if (! (file instanceof JInZipFileHandle)) {
            return super.newSound(file);
        }
        JInZipFileHandle jinZipFileHandle = (JInZipFileHandle)file;
        ZipEntryInfo inZipEntry = jinZipFileHandle.getInZipEntry();
        try {
            // Open zip file file descriptor
            ParcelFileDescriptor descriptor = ParcelFileDescriptor.open(inZipEntry.zipFileAsFile,  ParcelFileDescriptor.MODE_READ_ONLY);

            // Use FileDescriptor to load sound
            int soundId = soundPool.load(descriptor.getFileDescriptor(), inZipEntry.startIndexInZipFile, inZipEntry.entry.getCompressedSize(), 0);
            // The id returned by load is the only link to the sample; PoolSound uses it for every
            // play and for unload.
            PoolSound sound = new PoolSound(soundPool, audioManager, soundId);
            descriptor.close();
            return sound;
        } catch (IOException ex) {
            throw new RuntimeException("Error loading audio file: " + file + "\nNote: Internal audio files must be placed in the assets directory.", ex);
        }



    }

    /**
     * Wraps one MediaPlayer as a Music. After dispose, player is null, and every method then
     * returns early or reports 0 or false instead of touching the player. The prepared flag
     * records whether the player must be prepared again after stop.
     */
    public class MediaMusic implements Music, MediaPlayer.OnCompletionListener {
    	/**
    	 * Held so dispose can remove this music from the owning AndroidAudio's musics list.
    	 */
    	public final AndroidAudio outer;
        public MediaPlayer player;
        /**
         * Starts true because newMusic prepares the player before constructing this wrapper.
         */
        public boolean prepared = true;
        protected Music.OnCompletionListener onCompletionListener;
        protected boolean wasPlaying = false;
        /**
         * Cached so getVolume never queries the player. It holds the unpanned value from the last
         * setVolume or setPan call and starts at full volume, 1.
         */
        public float volume = 1;

        public MediaMusic (AndroidAudio outer, MediaPlayer player) {
        	this.outer = outer;
            this.player = player;
            this.onCompletionListener = null;

            // The player reports completion to this object, which forwards it to the Music
            // listener in onCompletion.
            player.setOnCompletionListener(this);
        }

        public void dispose () {
            if(player == null) return;
            // Errors from release are only logged. The finally block still clears the fields and
            // unregisters, so a second dispose returns at the null check.
            try{
                player.release();
            }catch (Throwable e) {
                Gdx.app.log("AndroidMusic", "error while disposing AndroidMusic instance, non-fatal");
            } finally{
                player = null;
                onCompletionListener = null;
                synchronized (this.outer.musics) {
                	this.outer.musics.remove(this);
                }
            }
        }

        public float getDuration(){
            if(player == null ) return 0;
            // The player reports milliseconds; dividing by 1000f gives seconds, so 95000 becomes
            // 95.0.
            return player.getDuration()/1000f;
        }

        public float getPosition(){
            if(player == null ) return 0;
            return player.getCurrentPosition()/1000f;
        }

        public float getVolume(){
            return this.volume;
        }

        public boolean isLooping() {
            if(player == null ) return false;
            return player.isLooping();
        }

        public boolean isPlaying () {
            if(player == null ) return false;
            return player.isPlaying();
        }

        public void onCompletion (final MediaPlayer player) {
            if (this.onCompletionListener == null) return;
            // The completion callback comes from the player. Posting through Gdx.app.postRunnable
            // makes the listener run on the application's own loop thread instead.
            Gdx.app.postRunnable(new Runnable() {
                public void run () {
                    MediaMusic.this.onCompletionListener.onCompletion(MediaMusic.this);
                }
            });
        }

        public void pause () {
            if(player == null ) return;
            if (player.isPlaying()) {
                player.pause();
            }
            this.wasPlaying = false;
        }

        public void play () {
            if(player == null ) return;
            // Returning early avoids issuing start on a player that is already running.
            if (player.isPlaying()) {
                return;
            }
            try {
                // After stop the player needs a new prepare before it can start. The flag makes
                // this happen once, on the first play or setPosition after stop.
                if (!prepared) {
                    player.prepare();
                    prepared = true;
                }
                player.start();
            } catch (IllegalStateException e) {
                e.printStackTrace();
            } catch (IOException e) {
                e.printStackTrace();
            }
        }

        public void setLooping (boolean isLooping) {
            if(player == null ) return;
            player.setLooping(isLooping);
        }

        public void setOnCompletionListener (Music.OnCompletionListener listener) {
            this.onCompletionListener = listener;
        }

        public void setPan(float pan, float volume) {
            if (player == null)
                return;
            // Pan runs from -1 to 1 and lowers only the opposite channel. For example, pan -0.5
            // with volume 0.8 gives left 0.8 and right 0.4; pan 0 leaves both at 0.8.
            float leftVolume = volume, rightVolume = volume;
            if (pan < 0) {
              rightVolume *= (1 - Math.abs(pan));
            } else if (pan > 0) {
              leftVolume *= (1 - Math.abs(pan));
            }
            player.setVolume(leftVolume, rightVolume);
            // The stored volume is the unpanned input, so getVolume returns 0.8 in the example
            // above.
            this.volume = volume;
        }

        public void setPosition (float position) {
            if(player == null ) return;
            try{
                if (!prepared) {
                    player.prepare();
                    prepared = true;
                }
                // Seconds are converted to milliseconds and truncated, so 12.5 becomes 12500.
                player.seekTo((int)(position * 1000));
            } catch (IllegalStateException e) {
                e.printStackTrace();
            } catch (IOException e) {
                e.printStackTrace();
            }
        }

        public void setVolume (float volume) {
            if(player == null ) return;
            player.setVolume(volume, volume);
            this.volume = volume;
        }

        public void stop () {
            if(player == null ) return;
            // Seeking to the start is done only while prepared. Afterwards prepared is cleared so
            // the next play or setPosition prepares the player again.
            if (prepared) player.seekTo(0);
            player.stop();
            prepared = false;
        }
    }


    @Override
    public void dispose () {
    	// The base class is disposed first. If audio was disabled, there are no players or pool to
    	// release.
    	super.dispose();
    	if (this.soundPool == null)
            return;

        synchronized (this.musics) {
            // iterate over a copy, since dispose() removes each music from the list
            List<MediaMusic> cloneMusics = new ArrayList<MediaMusic>(this.musics);
            for (MediaMusic music : cloneMusics) {
                music.dispose();
            }
        }
        // The pool is released only after every music player has been released.
        soundPool.release();
    }

    /**
     * Represents one loaded SoundPool sample. It remembers the ids of its 8 most recent streams,
     * newest at index 0, so stop() can halt them all.
     */
    static public class PoolSound implements Sound {
        public final SoundPool soundPool;
        public final AudioManager audioManager;
        public final int soundId;
        /**
         * The capacity of 8 matches the limit enforced by each play and loop overload.
         */
        public final IntArray streamIds = new IntArray(8);

        public PoolSound (SoundPool soundPool, AudioManager audioManager, int soundId) {
            this.soundPool = soundPool;
            this.audioManager = audioManager;
            this.soundId = soundId;
        }

        public void dispose () {
            soundPool.unload(soundId);
        }

        public long loop () {
            return loop(1);
        }

        public void pause () {
            // autoPause and autoResume act on every active stream in the pool, not only on this
            // sound's streams.
            soundPool.autoPause();
        }

        public long play () {
            return play(1);
        }

        public void resume () {
            soundPool.autoResume();
        }

        public void setLooping (long streamId, boolean looping) {
            // A loop count of -1 repeats forever, and 0 plays the sample once.
            soundPool.setLoop((int)streamId, looping ? -1 : 0);
        }

        public void setPan (long streamId, float pan, float volume) {
            float leftVolume = volume, rightVolume = volume;
            if (pan < 0) {
                rightVolume *= (1 - Math.abs(pan));
            } else if (pan > 0) {
                leftVolume *= (1 - Math.abs(pan));
            }
            soundPool.setVolume((int)streamId, leftVolume, rightVolume);
        }

        public void setPitch (long streamId, float pitch) {
            // Pitch is applied as the SoundPool playback rate.
            soundPool.setRate((int)streamId, pitch);
        }

        public void setPriority (long streamId, int priority) {
            soundPool.setPriority((int)streamId, priority);
        }

        public void setVolume (long streamId, float volume) {
            soundPool.setVolume((int)streamId, volume, volume);
        }

        public void stop () {
            IntArray streamIds = this.streamIds;
            // Every remembered id is stopped, including streams that have already finished.
            for (int i = 0, n = streamIds.size; i < n; i++) {
                soundPool.stop(streamIds.get(i));
            }
        }

        public long loop (float volume) {
            IntArray streamIds = this.streamIds;
            // When 8 ids are already held, the oldest (last) one is dropped before the new stream
            // starts. This happens even if the play that follows fails.
            if (streamIds.size == 8) {
                streamIds.pop();
            }
            // Plays at priority 1 with a loop count of -1 (forever) at normal rate 1.
            int streamId = soundPool.play(soundId, volume, volume, 1, -1, 1);
            // SoundPool returns 0 when it cannot start a stream. In that case -1 is returned and
            // nothing is recorded.
            if (streamId == 0) {
                return -1;
            }
            streamIds.insert(0, streamId);
            return streamId;
        }
        
        public void pause (long streamId) {
        	soundPool.pause((int)streamId);
        }

        public long play (float volume) {
            IntArray streamIds = this.streamIds;
            if (streamIds.size == 8) {
                streamIds.pop();
            }
            // Plays at priority 1 with a loop count of 0 (once) at normal rate 1.
            int streamId = soundPool.play(soundId, volume, volume, 1, 0, 1);
            if (streamId == 0) {
            	return -1;
            }
            streamIds.insert(0, streamId);
            return streamId;
        }
        
        public void resume (long streamId) {
        	soundPool.resume((int)streamId);
		}

        public void stop (long streamId) {
        	soundPool.stop((int)streamId);
        }

        public long loop (float volume, float pitch, float pan) {
            IntArray streamIds = this.streamIds;
            if (streamIds.size == 8) streamIds.pop();
            // Panning follows the same split as setPan: volume 1 with pan 0.25 gives left 0.75 and
            // right 1.
            float leftVolume = volume, rightVolume = volume;
            if (pan < 0) {
                rightVolume *= (1 - Math.abs(pan));
            } else if (pan > 0) {
                leftVolume *= (1 - Math.abs(pan));
            }
            int streamId = soundPool.play(soundId, leftVolume, rightVolume, 1, -1, pitch);
            if (streamId == 0) return -1;
            streamIds.insert(0, streamId);
            return streamId;
        }

        public long play (float volume, float pitch, float pan) {
            IntArray streamIds = this.streamIds;
            if (streamIds.size == 8) streamIds.pop();
            float leftVolume = volume, rightVolume = volume;
            if (pan < 0) {
                rightVolume *= (1 - Math.abs(pan));
            } else if (pan > 0) {
                leftVolume *= (1 - Math.abs(pan));
            }
            // Pitch goes in as the rate argument, and loop count 0 plays the sample once.
            int streamId = soundPool.play(soundId, leftVolume, rightVolume, 1, 0, pitch);
            if (streamId == 0) return -1;
            streamIds.insert(0, streamId);
            return streamId;
        }
    }

}
