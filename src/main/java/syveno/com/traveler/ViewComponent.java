package syveno.com.traveler;

/**
 * Типы элементов формы (ViewField.typ).
 */
public class ViewComponent {
	public static class Typs {
		/**
		 * Тип поля формы: code - числовой код типа, text - значение ViewField.typ в БД.
		 */
		public enum FieldType {
			TEXT(1, "text"),
			SPIN_MULTI(6, "SPIN_MULTI"),
			VARLOW(7, "ref4d"),
			DATE_TIME(8, "DateTime"),
			LIST(10, "LIST");

			public final int code;
			public final String text;

			FieldType(int code, String text) {
				this.code = code;
				this.text = text;
			}

			/**
			 * Тип по тексту ViewField.typ (или по имени константы); любой другой текст - TEXT.
			 */
			public static FieldType of(String typeText) {
				if (typeText != null) {
					for (FieldType t : values()) {
						if (t.text.equals(typeText) || t.name().equals(typeText)) {
							return t;
						}
					}
				}
				return TEXT;
			}
		}
	}
}
