package com.soltenor.ytnovel.audios.model;

import com.soltenor.ytnovel.model.ModelCommentReply;

/**
 * A reply to an audio book comment: it has the fields of a text book comment reply (the ones the
 * audio server leaves out stay at their defaults).
 */
public class ModelAudioBookCommentReply extends ModelCommentReply {
}
