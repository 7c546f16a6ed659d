package br.com.obnelia.carnauol.mais;

/**
 * A row of my_friends.php in the Mais tab: the same item as the Amigos tab's.
 */
public class ItemLista extends br.com.obnelia.carnauol.amigos.ItemLista {
}
