/*
 * MIDlet entry point that builds the game configuration on first start and holds every piece of
 * user-facing text for five languages. Each translated string lives in a static array indexed by
 * language (0 English, 1 French, 2 German, 3 Spanish, 4 Italian). applyLanguage copies the entry
 * for GameConfig.language into a matching single-string static field, and code such as Level reads
 * those fields. startApp must run before pauseApp, because the configuration it forwards to is
 * only built there. applyLanguage has to run again after any language change so the fields stay in
 * step.
 */
import javax.microedition.lcdui.Display;
import javax.microedition.midlet.MIDlet;
import javax.microedition.midlet.MIDletStateChangeException;

public class GameMidlet extends MIDlet {

    /**
     * Obtained in startApp and handed to GameConfig; null until the first start.
     */
    Display display;
    /**
     * Created once in startApp; while it is null, the first-start setup has not happened yet.
     */
    GameConfig config;

    /**
     * The constructor replaces this with the descriptor's MIDlet-Version attribute, and
     * applyLanguage appends it to the about text.
     */
    static String appVersion = " ";


    /**
     * Full help screen text, one entry per language in index order, with paragraphs separated by
     * double newlines; helpText stays empty until applyLanguage picks one of these.
     */
    static String[] helpTexts = new String[]{
        // EN

        "To win the game you need to uncover all of the tiles to reveal a CORAL girl's image beneath.\n\n"
        + "To reveal each piece of the image, you must burn the rope around each side of the tile.\n\n"
        + "Water bulbs are patrolling the game area so you must avoid them or you lose a life.\n\n"
        + "New Game - select one of the available CORAL girls and start game.\n\n"
        + "Settings - select grid size, sound options and language. Use your joystick or right softkey to change the values.\n\n"
        + "Difficulty - you can select the grid difficulty (1 - easy, 2 - normal or 3 - difficult) by pressing key 5, right soft key, or using your joystick."
        + "\n\nHi-Scores - view the best scores.\n\nThe amount of points you are awarded depends on time taken and number of pieces.\n\n"
        + "Controls - use up/2, down/8, left/4 and right/6 to control the fire.\n\n"
        + "To pause the game or to exit to the menu press right soft key.\n\n"
        + "To select Menu item use the right soft key.\n\n"
        + "Press '*' to switch sound in the menu on/off.",
        
        // FR
        "Pour gagner, retirez tous les panneaux qui dissimulent la photo de la CORAL Girl.\n\n" +
        "Pour découvrir les fragments de la photo, brûlez la corde qui entoure chaque panneau.\n\n" +
        "Attention aux gouttes d'eau qui patrouillent l'écran de jeu: si vous lez touchez, vous perdez.\n\n" +
        "Nouvelle Partie: choisissez une des CORAL Girls disponibles et commencez à jouer.\n\n" +
        "Paramètres: sélectionnez la taille de la grille, les options sonores et la langue. Utilisez " +
        "le joystick ou la touche droite pour modifier les valeurs.\n\n" +
        "Difficulté: vous pouvez choisir le niveau de difficulté de la grille (1: facile, 2: normal ou 3: difficile) " +
        "à l'aide de la touche 5, de la touche droite, ou du joystick.\n\n" +
        "Meilleurs scores: consultez-les!\n\n" +
        "Le nombre de points que vous gagnerez dépendra du temps passé, ainsi que du nombre de pièces qui constituent le puzzle.\n\n" +
        "Commandes de tir: haut/2, bas/8, gauche/4 et droite/6.\n\n" +
        "Pour mettre le jeu en pause ou quitter la partie, appuyez sur la touche droite.\n\n" +
        "Pour sélectionner une option du menu, utilisez la touche droite.\n\n" +
        "Appuyez sur '*' pour activer ou désactiver le son dans le menu correspondant.",

        // DE
        "Um das Spiel zu gewinnen, müssen Sie alle Platten umdrehen und das Bild " +
        "des CORAL Girls ansehen.\n\n" +
        "Um jedes Teil des Bildes ansehen zu können, müssen Sie das Seil um jede " +
        "Seite der Platten abbrennen.\n\n" +
        "Die Wassertropfen bewachen die Spielfläche. Wenn Sie die Wassertropfen berühren, verlieren Sie ein Leben.\n\n" +
        "Neues Spiel - Wählen Sie eins der verfügbaren CORAL Girls aus und beginnen Sie.\n\n" +
        "Einstellungen - Hier können Sie Feldgröße, Ton-Optionen und Sprache auswählen. Verwenden Sie dafür Ihren " +
        "Joystick oder den rechten Softkey.\n\n" +
        "Schwierigkeits-stufe - Mit Taste 5, dem rechten Softkey oder dem Joystick wählen Sie die Schwierigkeit des Spiels (1 - leicht, 2 - normal oder 3 - schwierig).\n\n" +
        "Recorde - Anzeige der besten Ergebnisse.\n\n" +
        "Die Punktezahl hängt von der Zeit und von der Teilezahl ab.\n\n" +
        "Steuerung: Drücken Sie zum Feuern Oben/2, Unten/8, Links/4 oder Rechts/6.\n\n" +
        "Zum Anhalten des Spiels oder zum Auswählen des Hauptmenüs drücken Sie den rechten Softkey.\n\n" +
        "Zum Auswählen einer Option aus dem Hauptmenü drücken Sie den rechten Softkey.\n\n" +
        "'*' drücken, um Ton ein-/auszuschalten.",

        // ES
        "Para ganar hay que quitar todos los cuadrados que cubren la foto de la chica CORAL.\n\n" +
        "Para descubrir cada fragmento de la foto hay que quemar la cuerda que lo rodea.\n\n" +
        "Las gotas de agua patrullan el campo de juego. Evítalas o perderás una vida.\n\n" +
        "Nueva Partida: escoge una de las chicas CORAL e inicia el juego.\n\n" +
        "Configuración: selecciona el tamaño de la rejilla, las opciones de sonido y el idioma. " +
        "Usa el joystick o la tecla de función derecha para cambiar los valores.\n\n" +
        "Dificultad: puedes escoger el nivel de dificultad (1: fácil, 2: normal o 3: difícil) pulsando la tecla 5, la tecla de función derecha o las teclas del joystick.\n\n" +
        "Clasificación: ver las mejores puntuaciones.\n\n" +
        "Los puntos ganados dependen del tiempo empleado y del número de piezas.\n\n" +
        "Pulsa arriba/2, abajo/8, izquierda/4 y derecha/6 para controlar la dirección de disparo.\n\n" +
        "Para detener el juego o volver al menú pulsa la tecla de función derecha.\n\n" +
        "Para seleccionar una opción del menú pulsa la tecla de función derecha.\n\n" +
        "Pulsa '*' para activar o desactivar el sonido en el menú.",

        // IT
        "Togli tutti le piastrelle e rivela la foto della ragazza CORAL.\n\n" +
        "Per togliere la piastrella devi bruciare la corda che la lega.\n\n" +
        "Le gocce d'acqua pattugliano l'area; cerca di evitarle per non morire.\n\n" +
        "Nuova Partita: scegli una delle ragazze CORAL disponibili e inizia a giocare.\n\n" +
        "Impostazioni: seleziona la grandezza della griglia e le opzioni di audio e lingua. " +
        "Usa il joystick o il tasto di selezione destro per cambiare i valori.\n\n" +
        "Difficoltà: seleziona la difficolta (1, facile, 2, normale, 3, difficile) utilizzando i tasti 5, " +
        "di selezione destro o joystick.\n\n" +
        "Punteggi: vedi i punteggi migliori.\n\n" +
        "Il punteggio dipende dal tempo e dal numero di pezzi impiegati.\n\n" +
        "Comandi - Usa su/2, giù/8, sinistra/4 e destra/6 per controllare il fuoco.\n\n" +
        "Per fare una pausa o uscire dal menu, premi il tasto di selezione destro.\n\n" +
        "Per selezionare il Menu, utilizza il tasto di selezione destro.\n\n" +
        "Premi '*' per attivare o disattivare l'audio nel menu."
    };
    
    /**
     * About screen text per language; each entry stops right after a version heading because
     * applyLanguage appends appVersion directly to it.
     */
    static final String[] aboutTexts = new String[]{
        // EN
        "Miss CORAL Revealed\n\nCopyright: Northwind Play Ltd., 2005.\n" +
        "www.northwind-play.example All rights reserved.\n\n" +
        "Co-published by Harbor Media.\n\n" +
        "Support: help@harbor-media.example \n\n" +
        "Developed by: Brightfield Studio.\n\nVersion: ",

        // FR
        "Miss CORAL Revealed\n\nCopyright: Northwind Play Ltd., 2005.\n" +
        "www.northwind-play.example Tois droits réservés.\n\n" +
        "Édité en collaboration avec Harbor Media.\n\n" +
        "Assistance: help@harbor-media.example\n\n" +
        "Dévellopeur: Brightfield Studio.\n\nVersion: ",

        // DE
        "Miss CORAL Revealed\n\nCopyright: Northwind Play Ltd., 2005.\n" +
        "www.northwind-play.example Alle Rechte vorbehalten.\n\n" +
        "Mitherausgeber: Harbor Media.\n\n" +
        "Support: help@harbor-media.example \n\n" +
        "Entwickelt von: Brightfield Studio.\n\nVersion: ",

        // ES
        "Miss CORAL Revealed\n\nCopyright: Northwind Play Ltd., 2005.\n" +
        "www.northwind-play.example Todos los derechos están reservados.\n\n" +
        "Publicado en colaboración con Harbor Media.\n\n" +
        "Asistencia técnica: help@harbor-media.example\n\n" +
        "Desarrollado por: Brightfield Studio.\n\nVersión: ",

        // IT
        "Miss CORAL Revealed\n\nCopyright: Northwind Play Ltd., 2005.\n" +
        "www.northwind-play.example Tutti i diritti riservati.\n\n" +
        "Co-pubblicato da Harbor Media.\n\n" +
        "Supporto: help@harbor-media.example \n\n" +
        "Sviluppato da: Brightfield Studio.\n\nVersione: "
    };
    /**
     * Not translated: applyLanguage reads none of these three arrays, so they are the same
     * whatever language is chosen.
     */
    static final String[] levelNames = new String[]{"Daniela", "Fiona", "Gemma", "Helena", "Fiona2"};
    /**
     * Difficulty labels are bare digits, which is why they need no per-language copies.
     */
    static final String[] difficultyNames = new String[]{"1", "2", "3"};
    /**
     * Listed in the same order as the language index used by every translated array here, so
     * languageCodes[i] names the language of entry i.
     */
    static final String[] languageCodes = new String[]{"EN", "FR", "DE", "ES", "IT"};


    /**
     * Each array below holds five entries in language index order; a row shorter than five makes
     * applyLanguage throw for the missing languages.
     */
    static final String[] exitLabels = new String[]{"Exit", "Quitter", "Beenden", "Salir", "Esci"};
    static final String[] selectLabels = new String[]{"Select", "Choisir", "Auswählen", "Elegir", "Seleziona"};
    static final String[] backLabels = new String[]{"Back", "Retour", "Zurück", "Volver", "Indietro"};
    /**
     * Some rows repeat the same word across languages, as here, but every row still needs all five
     * slots to keep the indexes aligned.
     */
    static final String[] menuLabels = new String[]{"Menu", "Menu", "Menü", "Menú", "Menu"};
    static final String[] continueLabels = new String[]{"Continue", "Continuer", "Fortfahren", "Continuar", "Continua"};
    static final String[] helpLabels = new String[]{"Help", "Aide", "Hilfe", "Ayuda", "Aiuto"};
    static final String[] lastGameLabels = new String[]{"Last game: ", "Dernière Partie: ", "Letztes spiel: ", "Última Partida: ", "Ultima Partita: "};
    static final String[] congratulationsLabels = new String[]{"Congratulations!", "Félicitations!", "Glückwunsch!", "¡Enhorabuena!", "Complimenti!"};
    static final String[] tryAgainLabels = new String[]{"Try again", "Recommencer?", "Erneut versuchen", "Inténtalo de nuevo", "Riprova"};
    static final String[] yourScoreLabels = new String[]{"Your score is:", "Votre score est:", "Dein Ergebnis:", "Tu puntuación es:", "Il tuo punteggio:"};
    static final String[] aboutLabels = new String[]{"About", "À propos de", "Infos", "Información", "Informazioni su"};
    static final String[] hiScoresLabels = new String[]{"Hi-Scores", "Meilleurs scores", "Recorde", "Clasificación", "Punteggi"};

    static final String[] difficultyLabels = new String[]{"Difficulty: ", "Difficulté: ", "Schwierigkeitsgrad: ", "Dificultad: ", "Difficoltà: "};
    static final String[] newGameLabels = new String[]{"New Game", "Nouvelle Partie", "Neues Spiel", "Nueva Partida", "Nuova Partita"};
    static final String[] settingsLabels = new String[]{"Settings", "Paramètres", "Einstellungen", "Configuración", "Impostazioni"};
    static final String[] soundLabels = new String[]{"Sound: ", "Son: ", "Ton: ", "Sonido: ", "Audio: "};
    static final String[] languageLabels = new String[]{"Language: ", "Langue: ", "Sprache: ", "Idioma: ", "Lingua: "};
    static final String[] resetLabels = new String[]{"Reset", "Réinitialiser", "Zurücksetzen", "Reiniciar", "Ripristina"};
    static final String[] resumeLabels = new String[]{"Resume", "Continuer", "Fortsetzen", "Reanudar", "Riprendi"};
    static final String[] pauseLabels = new String[]{"Pause", "Pause", "Pause", "Pausa", "Pausa"};
    static final String[] doneLabels = new String[]{"Done", "Terminé", "Vertig", "Terminado", "Chiudi"};

    static final String[] areYouSureLabels = new String[]{"Are you sure?", "Êtes-vous sûr?", "Sind Sie sicher?", "¿Estás seguro?", "Sei Sicuro?"};


    static final String[] yesLabels = new String[]{"Yes", "Oui", "Ja", "Sí", "Si"};
    static final String[] noLabels = new String[]{"No", "Non", "Nein", "No", "No"};

    static final String[] changeLabels = new String[]{"Change", "Modifier","Ändern", "Cambiar", "Cambia"};

    /**
     * One on/off pair per language; applyLanguage assigns the whole pair, so onOff[0] is the word
     * for on and onOff[1] the word for off.
     */
    private static final String[][] onOffLabels = new String[][]{{"On","Off"},{"Activé","Désactivé"},{"Ein","Aus"}, {"Activar","Desactivar"}, {"On","Off"}};


    /**
     * Prefix for the attempt counter that Level draws while its message timer runs, with the
     * attempt number appended.
     */
    static final String[] attemptLabels = new String[]{"Attempt #", "Tentative #", "Versuch #", "Tentativa #", "Tentativo #"};
    
    /**
     * Read only by applyLanguage, which publishes the chosen entry through the public loadingLabel
     * field.
     */
    private static String[] loadingLabels = new String[] {"Loading", "Chargement", "Laden", "Cargando", "Caricamento"};



    /**
     * Current-language copies filled by applyLanguage; they start empty, so text drawn before the
     * first call shows nothing.
     */
    static String helpText = "";
    static String aboutText = "";

    static String areYouSure = "";

    static String exitLabel = "";
    static String selectLabel = "";
    static String changeLabel = "";
    static String backText = "";
    static String menuLabel = "";
    static String newGameLabel = "";
    static String continueLabel = "";
    static String helpLabel = "";
    static String aboutLabel = "";
    static String difficultyLabel = "";
    static String lastGameLabel = "";
    static String congratulationsLabel = "";
    static String tryAgainLabel = "";
    static String yourScoreLabel = "";
    static String settingsLabel = "";
    static String soundLabel = "";
    static String yesLabel = "";
    static String noLabel = "";
    static String resetLabel = "";
    static String pauseLabel = "";
    static String resumeLabel = "";
    static String doneLabel = "";
    static String languageLabel = "";
    /**
     * Unlike its neighbours this field has no initializer, so it stays null rather than empty
     * until applyLanguage runs.
     */
    static String hiScoresLabel;
    /**
     * Two-slot placeholder that applyLanguage replaces with a row of onOffLabels; the row is
     * shared, not copied, so writing into onOff would also change onOffLabels.
     */
    static String[] onOff = {"", ""};

    /**
     * Declared public, unlike the other current-language fields; it is still empty before the
     * first applyLanguage.
     */
    public static  String loadingLabel = "";
    static String attemptLabel = "";




    /**
     * getAppProperty reads the attribute from the application descriptor or manifest, and the
     * result replaces the placeholder before startApp builds any about text.
     */
    public GameMidlet() {
        appVersion = this.getAppProperty("MIDlet-Version");
    }

    /**
     * The platform may call startApp again after a pause. The null check limits the display,
     * configuration and language setup to the first call, while every call resumes the
     * configuration.
     */
    public final void startApp() throws MIDletStateChangeException {
        if (config == null) {
            display = Display.getDisplay(this);
            config = new GameConfig(display, this);
            // Runs after GameConfig is constructed, so it uses whatever language value exists once
            // that constructor has returned.
            applyLanguage();
        }
        config.resume();
    }

    /**
     * Forwards the platform's pause to the configuration and relies on startApp having created it.
     */
    public final void pauseApp() {
        config.pause();
    }

    /**
     * Ignores unconditional and always reports the MIDlet as destroyed to the platform.
     */
    public final void destroyApp(boolean unconditional) throws MIDletStateChangeException {
        this.notifyDestroyed();
    }

    /**
     * Looks up each translated array at GameConfig.language, which must lie in 0..4, or the first
     * lookup throws ArrayIndexOutOfBoundsException. The fields keep the strings chosen at call
     * time, so a later language change has no effect until this runs again. For example, language
     * 2 sets exitLabel to the German entry and aboutText to the German about text followed by
     * appVersion.
     */
    public final static void applyLanguage() {
        helpText = helpTexts[GameConfig.language];
        aboutText = aboutTexts[GameConfig.language] + appVersion;
        areYouSure = areYouSureLabels[GameConfig.language];
        onOff = onOffLabels[GameConfig.language];
        exitLabel = exitLabels[GameConfig.language];
        selectLabel = selectLabels[GameConfig.language];
        backText = backLabels[GameConfig.language];
        menuLabel = menuLabels[GameConfig.language];
        newGameLabel = newGameLabels[GameConfig.language];
        continueLabel = continueLabels[GameConfig.language];
        helpLabel = helpLabels[GameConfig.language];
        aboutLabel = aboutLabels[GameConfig.language];
        difficultyLabel = difficultyLabels[GameConfig.language];
        lastGameLabel = lastGameLabels[GameConfig.language];
        congratulationsLabel = congratulationsLabels[GameConfig.language];
        tryAgainLabel = tryAgainLabels[GameConfig.language];
        yourScoreLabel = yourScoreLabels[GameConfig.language];
        settingsLabel = settingsLabels[GameConfig.language];
        soundLabel = soundLabels[GameConfig.language];
        yesLabel = yesLabels[GameConfig.language];
        noLabel = noLabels[GameConfig.language];
        resetLabel = resetLabels[GameConfig.language];
        pauseLabel = pauseLabels[GameConfig.language];
        resumeLabel = resumeLabels[GameConfig.language];
        doneLabel = doneLabels[GameConfig.language];
        changeLabel = changeLabels[GameConfig.language];
        languageLabel = languageLabels[GameConfig.language];
        hiScoresLabel = hiScoresLabels[GameConfig.language];
        loadingLabel = loadingLabels[GameConfig.language];
        attemptLabel = attemptLabels[GameConfig.language];
    }
}
