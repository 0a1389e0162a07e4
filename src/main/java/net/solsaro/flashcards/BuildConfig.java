package net.solsaro.flashcards;

public final class BuildConfig {
    public final static boolean DEBUG = true;
}
