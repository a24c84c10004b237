package com.gallebex.scanningschool.bean;

/**
 * The update check's answer as VersionServerUtils holds it; nothing reads it.
 */
public class VersionEntity {
}
