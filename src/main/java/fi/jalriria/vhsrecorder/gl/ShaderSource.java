/*
 * An immutable pair of vertex and fragment shader source strings with value equality, so two
 * instances holding the same text compare equal and hash alike.
 */
package fi.jalriria.vhsrecorder.gl;

public final class ShaderSource {
    private final String vertexShader;
    private final String fragmentShader;

    public ShaderSource(String vertexShader, String fragmentShader) {
        this.vertexShader = vertexShader;
        this.fragmentShader = fragmentShader;
    }

    public final String getVertexShader() {
        return vertexShader;
    }

    public final String getFragmentShader() {
        return fragmentShader;
    }

    @Override
    public boolean equals(Object o) {
        // The same reference is equal at once; otherwise both strings are compared, with two nulls
        // counting as equal.
        if (this != o) {
            if (o instanceof ShaderSource) {
                ShaderSource other = (ShaderSource) o;
                if ((vertexShader == null ? other.vertexShader == null : vertexShader.equals(other.vertexShader))
                        && (fragmentShader == null ? other.fragmentShader == null : fragmentShader.equals(other.fragmentShader))) {
                    return true;
                }
            }
            return false;
        }
        return true;
    }

    @Override
    public int hashCode() {
        // The hash is the vertex hash times 31 plus the fragment hash, with null counting as 0, so
        // two null strings give 0.
        int result = (vertexShader != null ? vertexShader.hashCode() : 0) * 31;
        return result + (fragmentShader != null ? fragmentShader.hashCode() : 0);
    }

    @Override
    public String toString() {
        return "ShaderSource(vertexShader=" + vertexShader + ", fragmentShader=" + fragmentShader + ")";
    }
}
