/*
 * Keeps one shared map from client id to its latest Position and passes each stored position to
 * observers. getInstance creates the single instance under the class lock on first use, and
 * putClient replaces any earlier position for the same id.
 */
package com.daltano.app.senior.custom;

import android.util.LongSparseArray;

import com.daltano.app.senior.client.Position;

import java.util.Observable;

public final class ClientRegistry extends Observable{

    private LongSparseArray<Position> clientsById = new LongSparseArray<>(10);
    private static ClientRegistry instance;

    private ClientRegistry(){

    }

    public static synchronized ClientRegistry getInstance(){
        if (instance == null) {
            instance = new ClientRegistry();
        }
        return instance;
    }

    public final void putClient(Long clientId, Position clientPosition) {
        clientsById.put(clientId, clientPosition);
        setChanged();
        notifyObservers(clientPosition);
    }

}
