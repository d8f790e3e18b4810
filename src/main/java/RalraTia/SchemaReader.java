package RalraTia;

import java.util.ArrayList;

/** Reads the column definitions of the source's tables, the Bing Ads views, from the per-table metadata. */
public class SchemaReader {

	private MetadataStore metadata;

	/** Reads the metadata given, or when it is null the per-table metadata file, once it is first needed. */
	public SchemaReader(DataConnection connection, MetadataStore metadata) {
		// The connection is not kept; columns come only from the metadata.
		this.metadata = metadata;
	}

	/** The columns of the table, all of them or, with a pattern, the one of that name (no case). */
	public ColumnDefinition[] getColumns(String catalog, String schema, String table, String columnPattern) throws QueryException {
		// Created on first use, so constructing the reader reads nothing; later calls reuse the
		// same store.
		if (metadata == null)
			metadata = new MetadataStore();
		ArrayList<ColumnDefinition> result = new ArrayList<ColumnDefinition>();
		// Catalog and schema are not used; the pattern is compared whole, not as a LIKE pattern.
		for (ColumnDefinition column : metadata.getTable(table).getColumns())
			if (columnPattern == null || column.getName().equalsIgnoreCase(columnPattern))
				result.add(column);
		return result.toArray(new ColumnDefinition[0]);
	}
}
