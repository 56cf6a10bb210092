/*
 * Empty class whose only trait is that it implements Serializable; it holds no state.
 */
package com.daltano.app.senior.model;

import java.io.Serializable;

public final class SerializableModel implements Serializable {
}
