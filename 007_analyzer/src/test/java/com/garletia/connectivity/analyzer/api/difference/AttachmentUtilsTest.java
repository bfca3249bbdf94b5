/*
 * Tests for AttachmentUtils.attachmentsFor, which builds an attachment map from an old or new
 * element plus extra key-value strings. The tests cover taking attachments from the element that
 * is present and adding custom pairs. They also cover three rejected inputs: an odd-length pair
 * array, a null key, and both elements null, each with its exact exception type and message.
 */
package com.garletia.connectivity.analyzer.api.difference;

import static org.hamcrest.MatcherAssert.assertThat;
import static org.hamcrest.Matchers.equalTo;
import static org.junit.jupiter.api.Assertions.assertThrows;
import static org.mockito.Mockito.mock;
import static org.mockito.Mockito.when;

import com.garletia.connectivity.analyzer.api.element.Element;

import java.util.HashMap;
import java.util.Map;

import org.junit.jupiter.api.Test;

class AttachmentUtilsTest {

  @Test
  void createsAttachmentsFromOldElementWhenNoNewElementPresent() {
    // A bare mock is passed as the new element. The result still holds exactly the old element's
    // two entries, so the old element is used whenever it is non-null.
    doCreateAttachmentTest(getElementWithAttachments(), mock(Element.class));
  }

  @Test
  void createsAttachmentsFromOldElementWhenNewElementPresent() {
    // With no new element, the old element alone supplies the attachments.
    doCreateAttachmentTest(getElementWithAttachments(), null);
  }

  @Test
  void createsAttachmentsFromNewElement() {
    // With no old element, the new element supplies the attachments.
    doCreateAttachmentTest(null, getElementWithAttachments());
  }

  @Test
  void createsAttachmentsWithCustomAttachments() {
    Element<?> oldElement = getElementWithAttachments();

    // Custom arrays hold keys and values in turn, so {"key3", "value3"} adds one pair to the
    // element's two entries, giving size 3.
    Map<String, String> attachments = AttachmentUtils.attachmentsFor(oldElement, null, new String[] {"key3", "value3"});

    assertThat(attachments.size(), equalTo(3));
    assertThat(attachments.get("key1"), equalTo("value1"));
    assertThat(attachments.get("key2"), equalTo("value2"));
    assertThat(attachments.get("key3"), equalTo("value3"));
  }


  @Test
  void failsToCreateAttachmentWhenMalformedCustomAttachments() {
    Element<?> oldElement = getElementWithAttachments();

    Exception exception =
        assertThrows(IllegalArgumentException.class, () -> AttachmentUtils.attachmentsFor(oldElement, null, new String[] {"key3"}));

    assertThat(exception.getMessage(), equalTo("Uneven key-value pairs."));
  }


  @Test
  void failsToCreateAttachmentWhenCustomAttachmentsNullKey() {
    Element<?> oldElement = getElementWithAttachments();

    Exception exception =
        assertThrows(NullPointerException.class, () -> AttachmentUtils.attachmentsFor(oldElement, null, new String[] {null, "value"}));

    assertThat(exception.getMessage(), equalTo("Null keys not supported in attachments."));
  }

  @Test
  void failsToCreateAttachmentWhenNoRepresentativeAvailable() {
    Exception exception =
        assertThrows(IllegalArgumentException.class, () -> AttachmentUtils.attachmentsFor(null, null, new String[] {}));

    assertThat(exception.getMessage(), equalTo("At least one of the oldElement and newElement must not be null"));
  }

  /**
   * Shared check: with no custom pairs, the map must contain exactly the two stubbed entries.
   */
  private void doCreateAttachmentTest(Element<?> oldElement, Element<?> newElement) {
    Map<String, String> attachments = AttachmentUtils.attachmentsFor(oldElement, newElement, new String[] {});

    assertThat(attachments.size(), equalTo(2));
    assertThat(attachments.get("key1"), equalTo("value1"));
    assertThat(attachments.get("key2"), equalTo("value2"));
  }

  /**
   * Mock element whose getAttachments returns two fixed entries, key1 and key2.
   */
  private Element<?> getElementWithAttachments() {
    Element<?> oldElement = mock(Element.class);
    Map<String, String> expectedAttachments = new HashMap<>();
    expectedAttachments.put("key1", "value1");
    expectedAttachments.put("key2", "value2");
    when(oldElement.getAttachments()).thenReturn(expectedAttachments);
    return oldElement;
  }


}
