// Stand-in for KubeJS's API: a script source position.
package dev.latvian.mods.kubejs.script;

public record SourceLine(String source, int line) {
    public static final SourceLine UNKNOWN = new SourceLine("", 0);
}
