package com.peldelia.ext.common.asyn;

/**
 * Has no members and declares nothing.
 */
class ConfigSettings$1 {}
