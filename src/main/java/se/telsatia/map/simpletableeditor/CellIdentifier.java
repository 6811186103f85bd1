package se.telsatia.map.simpletableeditor;

/** A view that picks out cells, rows or layers of an import's CellIdentifierModel. */
public interface CellIdentifier {
}
