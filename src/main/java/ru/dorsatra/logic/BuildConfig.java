package ru.dorsatra.logic;

public final class BuildConfig {
    public final static boolean DEBUG = true;
}
