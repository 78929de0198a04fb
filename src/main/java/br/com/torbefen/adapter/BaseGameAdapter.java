package br.com.torbefen.adapter;

import br.com.torbefen.model.Game;

import com.nhaarman.listviewanimations.ArrayAdapter;

/**
 * All games lists adapters must extend this class.
 *
 */
public abstract class BaseGameAdapter extends ArrayAdapter<Game> {

}
