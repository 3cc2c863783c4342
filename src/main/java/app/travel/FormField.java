package app.travel;

/**
 * A field of a form: its description, value and widget.
 */

public class FormField {
    /**
     * The table holding the field.
     */
    public RowTable table;
    /**
     * The form field label
     */
    public String label;
    /**
     * The id field name.
     */
    public String name;
    /**
     * The field value
     */
    public String value;
    /**
     * The form field type
     */
    public String type;
    /**
     * The key field name for spinners.
     */
    public String keyField;
    /**
     * The hint field.
     */
    public String hint;
    /**
     * Widget that provides the row value.
     */
    public ValueProvider widget;
    /**
     * The coordinate object of the field.
     */
    public Coordinate coordinate;
    /**
     * The query for the spinner's items.
     */
    public String query;
    /**
     * The arguments of the query.
     */
    public String[] queryArgs;
}
