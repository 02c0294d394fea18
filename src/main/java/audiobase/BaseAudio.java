package audiobase;

import com.badlogic.gdx.Audio;
import com.badlogic.gdx.audio.AudioDevice;
import com.badlogic.gdx.audio.AudioRecorder;
import com.badlogic.gdx.audio.Music;
import com.badlogic.gdx.audio.Sound;
import com.badlogic.gdx.files.FileHandle;
import com.badlogic.gdx.utils.Disposable;

/**
 * Audio that hands every call to the backend's audio it wraps; subclasses change how some files
 * are loaded.
 */
public class BaseAudio implements Audio, Disposable {

    protected final Audio audio;

    public BaseAudio(Audio audio) {
        this.audio = audio;
    }

    /**
     * Hook for subclasses that cache state of the audio backend; the base keeps none.
     */
    public void refresh() {
    }

    @Override
    public AudioDevice newAudioDevice(int samplingRate, boolean isMono) {
        return audio.newAudioDevice(samplingRate, isMono);
    }

    @Override
    public AudioRecorder newAudioRecorder(int samplingRate, boolean isMono) {
        return audio.newAudioRecorder(samplingRate, isMono);
    }

    @Override
    public Sound newSound(FileHandle fileHandle) {
        return audio.newSound(fileHandle);
    }

    @Override
    public Music newMusic(FileHandle file) {
        return audio.newMusic(file);
    }

    @Override
    public void dispose() {
        if (audio instanceof Disposable) {
            ((Disposable) audio).dispose();
        }
    }
}
