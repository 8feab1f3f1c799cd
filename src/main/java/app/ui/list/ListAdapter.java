package app.ui.list;

import android.content.Context;
import android.content.res.Resources;
import android.content.res.XmlResourceParser;
import android.graphics.drawable.Drawable;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AbsListView;
import android.widget.BaseAdapter;

import app.ui.controls.ControlTags;
import app.ui.resources.ResourceCache;
import app.ui.resources.ResourceLoader;
import app.ui.resources.XmlAttributes;

import com.torrovik.cardterminal.ui.controls.DynamicImageView;
import com.torrovik.cardterminal.ui.controls.DynamicTextView;
import com.sdk.common.entities.Option;

import java.io.IOException;
import java.util.List;

import org.xmlpull.v1.XmlPullParserException;

import ui.resources.ResourceManager;

/**
 * Preenchimento de opções para uma lista
 *
 * @class ListAdapter
 */
public class ListAdapter extends BaseAdapter {

	/** interação - clicar num item */
	public interface ItemClickCallback {
		 void onItemClick(String paramId, String value);
	}

	public final ItemClickCallback callback;
	public final ItemInfo itemInfo;

	/** recursos carregados */
	public Resources resources;
	/** contexto */
	public Context context;


	/**
	 * Layout resources are fetched once here. Cell layouts are inflated and parsed from this set,
	 * while drawables are fetched from the DRAWABLE set on each load.
	 */
	public ListAdapter(Context context, ItemClickCallback callback, ItemInfo itemInfo) {
		this.context = context;
		this.callback = callback;

		this.itemInfo = itemInfo;

		resources = ResourceManager.getInstance(context).getResources(ResourceManager.ResourceType.LAYOUT);
	}




	//-- --

	/**
	 * Converter dp para pixels
	 *
	 * @param {int} [in] - valor em dp
	 * @return valor em pixels
	 */
	public final int dpToPx(int value) {
		// The result is truncated toward zero. For example, 12 dp at density 1.5 gives 18 px, and
		// at density 1.33 gives 15 px (15.96 dropped).
		return (int) (value * context.getResources().getDisplayMetrics().density);
	}


	/**
	 * Configura o estilo do separador (fundo transparente e ajusta altura)
	 *
	 * @param {View}  [in] - - view a usar como separador (ou criará uma nova se for nula)
	 */
	public final void applySeparatorStyle(View convertView) {
		// usa uma view nova se a passada for nula
		if (convertView == null) {
			convertView = new View(context);
		}

		// altura padrão de separador
		int separatorHeightPx = dpToPx(12);

		// Cria/aplica LayoutParams de lista
		AbsListView.LayoutParams params = new AbsListView.LayoutParams(
		  AbsListView.LayoutParams.MATCH_PARENT,
		  separatorHeightPx
		);

		// Separator rows are full width, 12 dp high and transparent, so they show as gaps between
		// groups of items.
		convertView.setLayoutParams(params);
		convertView.setBackgroundColor(android.graphics.Color.TRANSPARENT);
	}

	/**
	 * Aplicar o valor de fundo dum item
	 *
	 * @param {View}   [in] - view
	 * @param {String} [in] - nome do recurso
	 */
	public void applyBackground(View child, String background) {
		// ainda não completou a informação de fundos
		if (!itemInfo.isComplete())
			return;


		// The early return above leaves the view's current background when any of the eight names
		// is null. The cache is shared, so a name loaded once is reused by every adapter.
		ResourceCache cache = ResourceCache.getInstance();

		// a drawable já foi carregada e está em memória: apenas reutiliza
		if (cache.hasDrawable(background)) {
			Drawable drawable = cache.getDrawable(background);
			child.setBackground(drawable);
		} else {
			// efetua o load do recurso e salva em memória
			Drawable drawable = ResourceLoader.getDrawableByName(ResourceManager.getInstance(context).getResources(ResourceManager.ResourceType.DRAWABLE), background, "com.torrovik.svg_res");
			// The drawable is stored under its name, so each press and release after the first
			// skips the resource load.
			cache.putDrawable(background, drawable);

			child.setBackground(drawable);
		}
	}

	/**
	 * Binding de views
	 *
	 * @param {View}             [in] - view da linha
	 * @param {String}          [in] - nome do layout da célula
	 * @param {Option.Params}  [in] - item
	 * @param {int}              [in] - posição
	 */
	public final void bindRow(View convertView, String cellLayout, Option.Params item, final int position) {
		// se não há layout: aborta
		if (cellLayout == null)
			return;

		// separador: ajusta estilo
		if (getItemViewType(position) == ItemInfo.ItemType.SEPARATOR.getValue()) {
			// Separator rows only get the spacer style: no background, no touch listener and no
			// data binding.
			applySeparatorStyle(convertView);
		} else if (getItemViewType(position) == ItemInfo.ItemType.ITEM.getValue()) {
			// binding dos itens
			bindCell(convertView, cellLayout, item, position);
		}
	}

	/**
	 * <javadoc inheritdoc />
	 */
	@Override
	public int getCount() {
		// A null item list counts as an empty list.
		return itemInfo.getParams() != null ? itemInfo.getParams().size() : 0;
	}

	/**
	 * <javadoc inheritdoc />
	 */
	@Override
	public Object getItem(final int position) {
		return itemInfo.getParams() != null ? itemInfo.getParams().get(position) : null;
	}

	/**
	 * <javadoc inheritdoc />
	 */
	@Override
	public long getItemId(final int position) {
		// Ids are positions, so an id follows the row slot, not the item, when the list changes.
		return position;
	}

	/**
	 * <javadoc inheritdoc />
	 */
	@Override
	public int getItemViewType(final int position) {
		// This must return 0 or 1 to stay within getViewTypeCount(). ItemType values are exactly
		// those two.
		return itemInfo.getItemType(position);
	}

	/**
	 * <javadoc inheritdoc />
	 */
	@Override
	public int getViewTypeCount() {
		// There are two types, ITEM (0) and SEPARATOR (1). A new ItemType value needs this count
		// raised.
		return 2;
	}

	/**
	 * Preenchimento de dados em 'convertView'
	 *
	 * @param {int}              [in] - posição
	 * @param {View}     [in, opt] - view a reutilizar
	 * @param {ViewGroup} [in] - view pai
	 * @returns {View} [out] - a compor
	 */
	@Override
	public View getView(int position, View convertView, ViewGroup viewGroup) {
		if (convertView == null) {
			// Inflation happens only when there is no recycled view. Items and separators inflate
			// the same cell layout, and separators are restyled afterwards in bindRow.
			convertView = ResourceLoader.inflateLayoutByName(resources, itemInfo.getCellLayout(), "com.torrovik.cardterminal", context);
		}

		if (convertView != null) {
			Option.Params item = getParamsAt(position);
			// A recycled view is rebound every time, so background, listener and contents are
			// reset for the new position.
			bindRow(convertView, itemInfo.getCellLayout(), item, position);
			return convertView;
		}

		// no fim de contas: vazio para não crachar
		return new View(context);
	}

	/**
	 * Obter um item específico
	 *
	 * @param {int} [in] - posição
	 */
	public Option.Params getParamsAt(int position) {
		return (Option.Params) getItem(position);
	}


	/**
	 * Binding de estruturas para o preenchimento do conteúdo
	 *
	 * @param {View}             [in] - view da célula
	 * @param {String}          [in] - nome do layout da célula
	 * @param {Option.Params}  [in] - item
	 * @param {int}              [in] - posição
	 */
	public final void bindCell(final View convertView, final String cellLayout, final Option.Params item, final int position) {
		// Aplica background adequadamente
		applyBackground(convertView, itemInfo.getBackgroundFor(position, false));

		// The listener is replaced on each bind, so it always refers to the position currently
		// shown. Down shows the pressed background and up restores the normal one.
		convertView.setOnTouchListener((v, event) -> {
			switch (event.getAction()) {
				case android.view.MotionEvent.ACTION_DOWN:
					applyBackground(convertView, itemInfo.getBackgroundFor(position, true));
					break;

				case android.view.MotionEvent.ACTION_UP:
				case android.view.MotionEvent.ACTION_CANCEL:
					applyBackground(convertView, itemInfo.getBackgroundFor(position, false));
					break;
			}

			// performClick() runs for every event this listener receives, and its result is what
			// the touch handler returns.
			return v.performClick();
		});


		// identificador do 'layout'
		int layout = resources.getIdentifier(cellLayout, "layout", "com.torrovik.cardterminal");
		// The layout XML is parsed again on every bind to find the dynamic controls and read their
		// attributes.
		XmlResourceParser parser = resources.getXml(layout);

		// -1 matches no parser event, so the first pass only advances the parser to its first
		// event.
		int event = -0x01;
		while (event != XmlResourceParser.END_DOCUMENT) {
			switch (event) {
				case XmlResourceParser.START_TAG:
					String element = parser.getName();

					if (element != null && (element.equals(ControlTags.DYNAMIC_TEXT_VIEW) || element.equals(ControlTags.DYNAMIC_IMAGE_VIEW))) {
						// The id is expected as "@" followed by a decimal resource id, for example
						// "@2131230801" becoming 2131230801.
						final String id = parser.getAttributeValue(XmlAttributes.ANDROID_NAMESPACE, "id");
						if (id != null) {
							// aplica atributos
							String fid = id.replace("@", "");
							int [] resId = {Integer.parseInt(fid)};

							// Non-positive ids are skipped.
							if (resId[0] > 0) {
								// binding do texto
								View _view = convertView.findViewById(resId[0]);
								if (_view instanceof DynamicTextView) {
									DynamicTextView textView = (DynamicTextView) _view;
									textView.setText(item.getValue());
									// The font is read from the parser while it sits on this tag,
									// so this must run before parser.next().
									textView.setFont(parser);
								}

								// binding da imagem
								if (_view instanceof DynamicImageView) {
									DynamicImageView imageView = (DynamicImageView) _view;
									imageView.loadBackgroundImage(item.getImage());
								}
							}
						}
					}
					break;
			}

			try {
				// lê o evento seguinte
				event = parser.next();
			} catch (XmlPullParserException | IOException e) {
				e.printStackTrace();
			}
		}
		parser.close();
	}




	//-- Classes específicas internas --

	/**
	 * Informação de itens da lista
	 *
	 * @class ItemInfo
	 */
	public static class ItemInfo {
		/** itens */
		public List<Option.Params> params;
		/** layout da célula */
		public String cellLayout;
		/** informação de fundos */
		public Backgrounds backgrounds;


		/**
		 * Holds eight resource names, a normal and a pressed one for each place a row can take in
		 * a group: single, top, middle and bottom.
		 */
		public static class Backgrounds {
			/** fundo do item caso seja único */
			public String backgroundSingle;
			/** fundo do item caso seja único e esteja selecionado */
			public String backgroundSelectedSingle;
			/** fundo do item que abre uma lista de itens */
			public String backgroundTop;
			/** fundo do item que abre uma lsita de itens, e está selecionado */
			public String backgroundSelectedTop;
			/** fundo do item intermédio */
			public String backgroundMiddle;
			/** fundo do item intermédio, e está selecionado */
			public String backgroundSelectedMiddle;
			/** fundo do último item */
			public String backgroundBottom;
			/** fundo do último item, e está selecionado */
			public String backgroundSelectedBottom;


			// construtor
			public Backgrounds(String backgroundSingle, String backgroundSelectedSingle, String backgroundTop, String backgroundSelectedTop, String backgroundMiddle, String backgroundSelectedMiddle, String backgroundBottom, String backgroundSelectedBottom) {
				this.backgroundSingle = backgroundSingle;
				this.backgroundSelectedSingle = backgroundSelectedSingle;
				this.backgroundTop = backgroundTop;
				this.backgroundSelectedTop = backgroundSelectedTop;
				this.backgroundMiddle = backgroundMiddle;
				this.backgroundSelectedMiddle = backgroundSelectedMiddle;
				this.backgroundBottom = backgroundBottom;
				this.backgroundSelectedBottom = backgroundSelectedBottom;
			}


			/**
			 * Obter o fundo para o último item
			 *
			 * @external
			 * @returns {String} [out] - o fundo para o último item
			 */
			public String getBottomBackground() {
				return this.backgroundBottom;
			}

			/**
			 * Obter o fundo para o item intermédio
			 *
			 * @external
			 * @returns {String} [out] - o fundo para o item intermédio
			 */
			public String getMiddleBackground() {
				return this.backgroundMiddle;
			}

			/**
			 * Obter o fundo para o último item selecionado
			 *
			 * @external
			 * @returns {String} [out] - o fundo para o último item, e está selecionado
			 */
			public String getSelectedBottomBackground() {
				return this.backgroundSelectedBottom;
			}

			/**
			 * Obter o fundo para o item intermédio, e está selecionado
			 *
			 * @external
			 * @returns {String} [out] - o fundo para o item intermédio, e está selecionado
			 */
			public String getSelectedMiddleBackground() {
				return this.backgroundSelectedMiddle;
			}

			/**
			 * Obter o fundo para o único item, e está selecionado
			 *
			 * @external
			 * @returns {String} [out] - o fundo para o item único, e está selecionado
			 */
			public String getSelectedSingleBackground() {
				return this.backgroundSelectedSingle;
			}

			/**
			 * Obter o fundo para o item inicial, e está selecionado
			 *
			 * @external
			 * @returns {String} [out] - o fundo para o item inicial, e está selecionado
			 */
			public String getSelectedTopBackground() {
				return this.backgroundSelectedTop;
			}

			/**
			 * Obter o fundo para o único item
			 *
			 * @external
			 * @returns {String} [out] - o fundo para o item único
			 */
			public String getSingleBackground() {
				return this.backgroundSingle;
			}

			/**
			 * Obter o fundo para o item inicial
			 *
			 * @external
			 * @returns {String} [out] - o fundo para o item inicial
			 */
			public String getTopBackground() {
				return this.backgroundTop;
			}


			@Override
			public String toString() {
				return "ListAdapter.ItemInfo.Backgrounds(backgroundSingle=" + this.getSingleBackground() + ", backgroundSelectedSingle=" + this.getSelectedSingleBackground() + ", backgroundTop=" + this.getTopBackground() + ", backgroundSelectedTop=" + this.getSelectedTopBackground() + ", backgroundMiddle=" + this.getMiddleBackground() + ", backgroundSelectedMiddle=" + this.getSelectedMiddleBackground() + ", backgroundBottom=" + this.getBottomBackground() + ", backgroundSelectedBottom=" + this.getSelectedBottomBackground() + ")";
			}
		}

		/**
		 * Tipos de itens
		 *
		 * @class ItemType
		 */
		public enum ItemType {
			ITEM(0x00), SEPARATOR(0x01);

			public final int value;

			// construtor
			ItemType(int value) {
				this.value = value;
			}

			/**
			 * Obter a lista de itens possíveis
			 *
			 * @static
			 * @returns {ItemType[]} [out] - todos os tipos de itens possíveis
			 */
			public static ItemType[] all() {
				ItemType[] types = {ITEM, SEPARATOR};
				return types;
			}

			/**
			 * Obter o valor do tipo
			 *
			 * @external
			 * @returns {int} [out] - valor de referência
			 */
			public int getValue() {
				return value;
			}

			@Override
			public String toString() {
				return "ListAdapter.ItemInfo.ItemType." + this.name() + "(value=" + this.value + ")";
			}

		}


		// construtor
		public ItemInfo(final List<Option.Params> items, final String cellLayout, final Backgrounds backgrounds) {
			// The list is kept by reference, so later changes to it are what the adapter shows.
			this.params = items;
			this.cellLayout = cellLayout;
			this.backgrounds = backgrounds;
		}


		/**
		 * Obter o fundo correspondente a uma posição
		 *
		 * @internal
		 * @param {int}  [in] - posição
		 * @param {bool}    [in] - o item está selecionado?
		 * @returns {String} [out] - fundo do item
		 */
		public String getBackgroundFor(int position, boolean isPressed) {
			// Take items A, B, SEPARATOR, C. Position 0 (A) gets top, position 1 (B) gets bottom,
			// and position 3 (C) gets single. A row between two items of the same group gets
			// middle.
			boolean startsGroup = isFirstInSection(position);
			boolean endsGroup   = isLastInSection(position);

			if (startsGroup && endsGroup) {
				return isPressed ? backgrounds.getSelectedSingleBackground() : backgrounds.getSingleBackground();
			} else if (startsGroup) {
				return isPressed ? backgrounds.getSelectedTopBackground() : backgrounds.getTopBackground();
			} else if (endsGroup) {
				return isPressed ? backgrounds.getSelectedBottomBackground() : backgrounds.getBottomBackground();
			} else {
				return isPressed ? backgrounds.getSelectedMiddleBackground() : backgrounds.getMiddleBackground();
			}
		}

		/**
		 * Obter o tipo de item
		 *
		 * @external
		 * @param {int} [in] - índice do item
		 * @returns {int} [out] - tipo do item (ou seja: 0 - um item normal, 1 - um separador)
		 */
		public int getItemType(final int position) {
			if (params != null) {
				// Only a param id equal to "SEPARATOR" marks a separator. A null list reports
				// ITEM.
				return "SEPARATOR".equals(params.get(position).getParamId()) ? ItemType.SEPARATOR.getValue() : ItemType.ITEM.getValue();
			} else return 0;
		}

		/**
		 * Obter a informação de fundos
		 *
		 * @external
		 * @returns {Backgrounds} [out] - informação
		 */
		public Backgrounds getBackgrounds() {
			return backgrounds;
		}

		/**
		 * Obter a informação de layout da célula
		 *
		 * @external
		 * @returns {String} [out] - layout
		 */
		public String getCellLayout() {
			return cellLayout;
		}

		/**
		 * Informação correta para fundos
		 *
		 * @returns {bool} [out] - informação correta
		 */
		public boolean isComplete() {
			// All eight names must be non-null before any background is applied.
			return backgrounds.getSingleBackground() != null &&
			   backgrounds.getSelectedSingleBackground() != null &&
			   backgrounds.getTopBackground() != null &&
			   backgrounds.getSelectedTopBackground() != null &&
			   backgrounds.getMiddleBackground() != null &&
			   backgrounds.getSelectedMiddleBackground() != null &&
			   backgrounds.getBottomBackground() != null &&
			   backgrounds.getSelectedBottomBackground() != null;
		}


		/**
		 * Índice do primeiro item referido
		 *
		 * @internal
		 * @param {int} [in] - posição referida
		 * @returns {bool} [out] - é o primeiro item da sessão vinculada?
		 */
		public final boolean isFirstInSection(int position) {
			// Out-of-range positions and separators are never first. Position 0 or a row right
			// after a separator opens a section.
			if (position < 0 || position >= params.size()) return false;
			if (isSeparatorAt(position)) return false;
			if (position == 0) return true;
			return isSeparatorAt(position - 1);
		}


		/**
		 * Índice do último item referido
		 *
		 * @internal
		 * @param {int} [in] - posição referida
		 * @returns {bool} [out] - é o último item da sessão vinculada?
		 */
		public final boolean isLastInSection(final int position) {
			if (position < 0 || position >= params.size()) return false;
			if (isSeparatorAt(position)) return false;
			// The end of the list closes the last section, just as a following separator does.
			if (position == params.size() - 1) return true;
			return isSeparatorAt(position + 1);
		}

		/**
		 * Obter os itens desta informação
		 *
		 * @external
		 * @returns {List<Option.Params>} [out] - itens
		 */
		public List<Option.Params> getParams() {
			return params;
		}

		/**
		 * Posição do item é um separador?
		 *
		 * @internal
		 * @param {int} [in] - posição sobre a qual verificar se é um separador ou não
		 * @returns {bool} [out] - é separador?
		 */
		public final boolean isSeparatorAt(final int position) {
			if (position < 0 || position >= params.size()) return false;
			// The constant is compared first, so a null param id counts as not a separator.
			return "SEPARATOR".equals(params.get(position).getParamId());
		}


		@Override
		public String toString() {
			return "ListAdapter.ItemInfo(params=" + this.getParams() + ", cellLayout=" + this.getCellLayout() + ", backgrounds=" + this.getBackgrounds() + ")";
		}
	}
}
