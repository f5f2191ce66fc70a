package com.easefun.polyvrtmp.audioaec;

/**
 * Stand-in for the native audio denoiser (not rebuilt here): see README. It leaves the audio as it is.
 */
public class AudioAEC {
    public void InitAudioDeNose(int frameSize, int rate, int channels) {
    }

    public void AudioDeNose44KL(byte[] data) {
    }

    public void ExitAudioDeNose() {
    }
}
