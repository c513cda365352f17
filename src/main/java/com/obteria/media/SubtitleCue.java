package com.obteria.media;

/**
 * The subtitle cue
 */
class SubtitleCue {

    /** Subtitle text **/
    private String text;

    /** start line **/
    private int startLine;

    /** start column **/
    private int startColumn;

    /** end line **/
    private int endLine;

    /** end column **/
    private int endColumn;

    /** Region left value  **/
    private float left;

    /**  Region top value **/
    private float top;

    /**  Region width value **/
    private float width;

    /**  Region height value **/
    private float height;

    /**
     * Creates an empty cue
     */
    SubtitleCue()
    {
        // An empty cue has null text; hashCode then renders it as "null".
        this.text =null;
        this.startLine =0;
        this.startColumn =0;
        this.endLine =0;
        this.endColumn =0;
        this.left =0;
        this.top =0;
        this.width =0;
        this.height =0;
    }


    /**
     * The parameter order differs from the field order: columns come before lines, and top before
     * left and height before width.
     */
    SubtitleCue(String text, int startColumn, int startLine, int endColumn, int endLine, float top, float left, float height, float width) {
        this.text = text;
        this.startLine = startLine;
        this.startColumn = startColumn;
        this.endLine = endLine;
        this.endColumn = endColumn;
        this.left = left;
        this.top = top;
        this.width = width;
        this.height = height;
    }

    /**
     * Gets subtitle text
     * @return text
     */
    String getText() {
        return this.text;
    }

    /**
     * Sets subtitle region left value
     * @param left
     */
    void setLeft(float left) {
        this.left = left;
    }

    /**
     * Sets subtitle start line
     * @param startLine
     */
    void setStartLine(int startLine) {
        this.startLine = startLine;
    }

    /**
     * Sets subtitle text
     * @param text
     */
    void setText(String text) {
        this.text = text;
    }

    /**
     * Gets subtitle start line
     * @return start line
     */
    int getStartLine() {
        return this.startLine;
    }

    /**
     * Sets subtitle region top value
     * @param top
     */
    void setTop(float top) {
        this.top = top;
    }

    /**
     * Sets subtitle start column
     * @param startColumn
     */
    void setStartColumn(int startColumn) {
        this.startColumn = startColumn;
    }

    /**
     * Gets subtitle start column
     * @return startColumn
     */
    int getStartColumn() {
        return this.startColumn;
    }

    /**
     * Sets subtitle region width
     * @param width
     */
    void setWidth(float width) {
        this.width = width;
    }

    /**
     * Sets subtitle end line
     * @param endLine
     */
    void setEndLine(int endLine) {
        this.endLine = endLine;
    }

    /**
     * Gets subtitle end line
     * @return endLine
     */
    int getEndLine() {
        return this.endLine;
    }

    /**
     * Sets subtitle region height
     * @param height
     */
    void setHeight(float height) {
        this.height = height;
    }

    /**
     * Sets subtitle end column
     * @param endColumn
     */
    void setEndColumn(int endColumn) {
        this.endColumn = endColumn;
    }

    /**
     * Gets subtitle end column
     * @return endColumn
     */
    int getEndColumn() {
        return this.endColumn;
    }

    /**
     * Check whether two subtitles cues are equal
     * @return equal(true) or not(false)
     */
    @Override
    public boolean equals(Object obj) {
        // Null and other types are never equal. All nine fields must match exactly, and floats are
        // compared with ==.
        if (!(obj instanceof SubtitleCue)) return false;

        SubtitleCue cue = (SubtitleCue) obj;
        return ((cue.getText() == null ? this.getText() == null : cue.getText().equals(this.getText())) &&
                cue.getStartColumn() == this.getStartColumn() &&
                cue.getStartLine() == this.getStartLine() &&
                cue.getEndColumn() == this.getEndColumn() &&
                cue.getEndLine() == this.getEndLine() &&
                cue.getTop() == this.getTop() &&
                cue.getLeft() == this.getLeft() &&
                cue.getHeight() == this.getHeight() &&
                cue.getWidth() == this.getWidth());
    }

    /**
     * Gets subtitle region left value
     * @return left
     */
    float getLeft() {
        return this.left;
    }

    /**
     * Gets subtitle region top value
     * @return top
     */
    float getTop() {
        return this.top;
    }

    /**
     * Gets subtitle region width value
     * @return width
     */
    float getWidth() {
        return this.width;
    }

    /**
     * Gets subtitle cue hash code
     * @return hash code
     */
    @Override
    public int hashCode() {
        // Joins the same nine fields equals compares, with "###" separators. Without them, text
        // "1" with column 23 would give the same string as text "12" with column 3.
        String str = getText() + "###" + getStartColumn() + "###" + getStartLine() + "###" + getEndColumn() + "###" + getEndLine();
        str += "###" + getTop() + "###" + getLeft() + "###" + getHeight() + "###" + getWidth();
        return str.hashCode();
    }

    /**
     * Gets subtitle region height value
     * @return height
     */
    float getHeight() {
        return this.height;
    }

    /** Image of an image cue (a file name under the app's files, or an http(s) URL). **/
    private String url;

    /** Right and bottom edges in pixels; both 0 when the region is given in ratios of the video area. **/
    private int right;

    private int bottom;

    String getUrl() {
        return url;
    }

    int getRight() {
        return right;
    }

    int getBottom() {
        return bottom;
    }

    float getLeftRatio() {
        return left;
    }

    float getTopRatio() {
        return top;
    }

    float getRightRatio() {
        return 1 - left - width;
    }

    float getBottomRatio() {
        return 1 - top - height;
    }
}
