/*
 * Serializable holder of three public, freely mutable strings: label, value and hint.
 */
package com.daltano.app.senior.model;

import java.io.Serializable;

public final class LabelledStrings implements Serializable {
    public String label;
    public String value;
    public String hint;

}
