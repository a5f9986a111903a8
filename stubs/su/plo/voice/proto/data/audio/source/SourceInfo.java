// Stand-in for Plasmo Voice's SourceInfo.
package su.plo.voice.proto.data.audio.source;

public interface SourceInfo {}
