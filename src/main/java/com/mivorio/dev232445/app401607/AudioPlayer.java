package com.mivorio.dev232445.app401607;

public final class AudioPlayer {
    private AudioPlayer() {
    }

    /**
     * The player state that InterstitialHelperBase.AudioServiceReceiver reads from its intent.
     */
    public enum AudioState {
        Paused
    }
}
