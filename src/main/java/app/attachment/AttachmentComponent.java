/*
 * Empty interface with no members; AttachmentComponentImpl implements it.
 */
package app.attachment;

public interface AttachmentComponent {
}
