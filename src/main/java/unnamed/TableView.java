package unnamed;

/**
 * One metadata item of emoji2's flatbuffer metadata list (MetadataItem), repointed by EmojiEntry.
 */
public class TableView extends FbTable {
}
