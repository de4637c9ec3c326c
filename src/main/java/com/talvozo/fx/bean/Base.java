package com.talvozo.fx.bean;

import java.io.Serializable;

/**
 * Superclass of every bean and list; Serializable so beans travel in Intent extras.
 */
public class Base implements Serializable {
}
