package com.soltenor.ytnovel.audios.model;

import com.soltenor.ytnovel.model.ModelBookComment;

/**
 * A comment on an audio book: it has the fields of a text book comment (the ones the audio server
 * leaves out stay at their defaults).
 */
public class ModelAudioBookComment extends ModelBookComment {
}
