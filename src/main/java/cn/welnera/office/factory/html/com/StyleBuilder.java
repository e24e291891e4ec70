package cn.welnera.office.factory.html.com;

/**
 * Builds the inline CSS of a style attribute, one property after another.
 */
public class StyleBuilder {
    private final StringBuilder builder = new StringBuilder();

    /**
     * Adds "property:value;". An empty value means the property has nothing to say, so it is left
     * out.
     */
    public StyleBuilder append(String property, String value) {
        if (value != null && !value.isEmpty()) {
            builder.append(property).append(':').append(value).append(';');
        }
        return this;
    }

    @Override
    public String toString() {
        return builder.toString();
    }
}
