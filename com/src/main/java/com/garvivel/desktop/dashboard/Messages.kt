/*
 * Supplies the dashboard's translation table as a class-based resource bundle, which Dashboard
 * loads by name through ResourceBundle.getBundle. Each key is the source text passed to translate,
 * mostly in French, and each value is the text shown. Most pairs are identical, while brand names,
 * an identifier and web addresses are swapped. The table is a HashMap, so a key matches only the
 * exact same string, including modifier-letter apostrophes, no-break spaces, edge spaces and
 * newlines. The map is built on the first read of table and reused afterward.
 */
package com.garvivel.desktop.dashboard

import com.garvivel.i18n.MapResourceBundle
import proguard.annotation.Keep

/**
 * Kept through ProGuard shrinking, because ResourceBundle.getBundle finds this class by name
 * through reflection, and that lookup would fail on a renamed class.
 */
@Keep
class Messages : MapResourceBundle() {
    /**
     * Kotlin's default lazy initialization is synchronized, so concurrent first lookups still
     * build the map only once.
     */
    override val table: Map<String, Any> by lazy {
        HashMap<String, Any>().apply {
            // The empty key holds a gettext PO header. Its Plural-Forms rule picks form 1 only
            // when n is above 1, so counts 0 and 1 both use form 0, while 2 uses form 1.
            put("", """Project-Id-Version: dashboard 1.0
Report-Msgid-Bugs-To: support@acme.example
PO-Revision-Date: 2016-11-30 18:06+0100
Last-Translator: Automatically generated
Language-Team: none
Language: fr
MIME-Version: 1.0
Content-Type: text/plain; charset=UTF-8
Content-Transfer-Encoding: 8bit
Plural-Forms: nplurals=2; plural=(n > 1);
""")
            // English source strings sit beside the French ones and map to themselves, so those
            // texts appear in English whatever the locale.
            put("Invalid license", "Invalid license")
            put("• Vous pourrez ensuite laisser l’application entre les mains de votre enfant.", "• Vous pourrez ensuite laisser l’application entre les mains de votre enfant.")
            // Dashboard reads this key for its application menu title; the value carries a
            // different brand, so the menu shows that name.
            put("Garvivel Digital Coach", "Acme Digital Coach")
            put("Mot de passe incorrect", "Mot de passe incorrect")
            put("La création du compte a échoué", "La création du compte a échoué")
            // The trailing newline belongs to the key, so the caller must pass the same newline
            // for the lookup to match.
            put("Bienvenue dans\n", "Bienvenue dans\n")
            put("Copyright © Garvivel 2021", "Copyright © Acme 2021")
            // The no-break space before the colon is part of both key and value, following French
            // punctuation spacing.
            put("Date de Naissance\u00a0:", "Date de Naissance\u00a0:")
            put("Configurer", "Configurer")
            // Web-address keys map to addresses on another host, so callers get their links
            // through translate and the addresses live only in this table.
            put("https://www.garvivel.com/fr/contact/", "https://www.acme.example/fr/contact/")
            put("Choisissez quel(s) profil(s) enfant(s) utiliser sur cet ordinateur:", "Choisissez quel(s) profil(s) enfant(s) utiliser sur cet ordinateur:")
            put("Démarrage de l\u02bcapplication impossible", "Démarrage de l\u02bcapplication impossible")
            // The value swaps the brand before the separator and keeps the suffix after it.
            put("SFR Family | Contrôle Parental", "Exampletel | Contrôle Parental")
            put("Connexion…", "Connexion…")
            put("Nom de l\u02bcenfant\u00a0:", "Nom de l\u02bcenfant\u00a0:")
            put("Vous n\u02bcavez pas de compte parent ?", "Vous n\u02bcavez pas de compte parent ?")
            put("Sessions", "Sessions")
            // Differs from the lowercase key further down only by its capital A; lookups are
            // case-sensitive, so each spelling a caller passes needs its own entry.
            put("Démarrage de l\u02bcApplication", "Démarrage de l\u02bcApplication")
            put("Le compte est en cours de création…", "Le compte est en cours de création…")
            // An identifier rather than display text: the value adds a language suffix to the key.
            put("signup", "signup-fr")
            put("Inscrivez-vous dès maintenant", "Inscrivez-vous dès maintenant")
            // Dashboard uses this both as the progress dialog's cancel label when reconnecting and
            // as the quit button of the failure alert.
            put("Quitter", "Quitter")
            put("À propos", "À propos")
            // Leading and trailing spaces are kept in fragments like this one and the installation
            // sentence below, so they join cleanly when concatenated with neighboring strings.
            put(" et en vous connectant avec le même compte parent.", " et en vous connectant avec le même compte parent.")
            put("Choisir un compte ", "Choisir un compte ")
            put("Connectez-vous avec votre compte parent", "Connectez-vous avec votre compte parent")
            put("Une fois l’installation terminée, retrouvez les usages et configurez des règles si nécessaire depuis votre appareil en installant ", "Une fois l’installation terminée, retrouvez les usages et configurez des règles si nécessaire depuis votre appareil en installant ")
            put("Que souhaitez-vous faire ?", "Que souhaitez-vous faire ?")
            put("J'accepte de recevoir les informations commerciales de Garvivel par voie électronique", "J'accepte de recevoir les informations commerciales de Acme par voie électronique")
            put("Profil partagé", "Profil partagé")
            put("Définissez en deux minutes les premières règles pour votre enfant.", "Définissez en deux minutes les premières règles pour votre enfant.")
            put("Qui utilise cet équipement ?", "Qui utilise cet équipement ?")
            put("https://www.garvivel.com/fr/cgu/pack/", "https://www.acme.example/fr/cgu/pack/")
            put("Vous disposez bien d’un compte Premium pour le service Garvivel Digital Coach, mais vous ne pouvez pas utiliser le service tant que vous n’avez pas validé votre e-mail parent.", "Vous disposez bien d’un compte Premium pour le service Acme Digital Coach, mais vous ne pouvez pas utiliser le service tant que vous n’avez pas validé votre e-mail parent.")
            put("Création du compte", "Création du compte")
            put("Veuillez cliquer sur le lien dans le mail pour activer votre compte Parents", "Veuillez cliquer sur le lien dans le mail pour activer votre compte Parents")
            put("Une fille", "Une fille")
            // Maps to a single space. showAdminHome tests the result with isNotBlank, so trial
            // users are sent to the parents site address instead of the tutorial.
            put("https://www.garvivel.com/fr/tutoriel-parent/", " ")
            put("Utilisez votre compte Parents pour connecter tous les appareils de la famille", "Utilisez votre compte Parents pour connecter tous les appareils de la famille")
            // Base address opened by showUpSell, showAdminHome and the admin web controller; an
            // email query parameter may be appended to it.
            put("https://parents.garvivel.com/", "https://parents.acme.example/")
            put("Installation", "Installation")
            // Detail text of the startup failure alert; the English key maps to itself.
            put("Verify that the service is running and no security software is interfering.", "Verify that the service is running and no security software is interfering.")
            put("Créer un compte Parents", "Créer un compte Parents")
            // This entry and the reconnecting message fill the progress dialog when the connection
            // drops after startup.
            put("Connexion perdue", "Connexion perdue")
            put("Vous avez déjà un compte parent ?", "Vous avez déjà un compte parent ?")
            put("Ajouter un enfant", "Ajouter un enfant")
            put("le champs ‘nom’ est requis", "le champs ‘nom’ est requis")
            put("Votre période d’essai gratuite de Garvivel Digital Coach est à présent terminée.\n", "Votre période d’essai gratuite de Acme Digital Coach est à présent terminée.\n")
            put("Supprimez un appareil dans la gestion des licenses.", "Supprimez un appareil dans la gestion des licenses.")
            put("Terminer", "Terminer")
            // Title of the progress dialog on the first connection attempt, shown with the
            // service-connection message.
            put("Démarrage de l\u02bcapplication", "Démarrage de l\u02bcapplication")
            put("Créer mon compte", "Créer mon compte")
            // Dashboard gives this title to the failure alert only after a license has been
            // received.
            put("Échec de connexion au service.", "Échec de connexion au service.")
            put("Choisissez un enfant existant\u00a0:", "Choisissez un enfant existant\u00a0:")
            put("Période d’essai expirée", "Période d’essai expirée")
            put("Invité", "Invité")
            put("https://www.garvivel.com/fr/connexion/mot-de-passe/oublie/", "https://www.acme.example/fr/connexion/mot-de-passe/oublie/")
            put(". Pensez à bien la télécharger sur votre mobile.", ". Pensez à bien la télécharger sur votre mobile.")
            put("Mot de passe oublié ?", "Mot de passe oublié ?")
            put("Plusieurs membres de la famille", "Plusieurs membres de la famille")
            put("Précédent", "Précédent")
            put("En attente du service", "En attente du service")
            put("Nous avons envoyé un mail d‘activation à\u00a0:", "Nous avons envoyé un mail d‘activation à\u00a0:")
            put("Retour", "Retour")
            put("J'accepte les ", "J'accepte les ")
            put("Conditions Générales d'Utilisation", "Conditions Générales d'Utilisation")
            put("Compte parent non reconnu.", "Compte parent non reconnu.")
            put("Connectez-vous dès maintenant", "Connectez-vous dès maintenant")
            put("Vous pouvez associer le profil d\u02bcun enfant existant à ce nouvel équipement ou créer un nouveau compte enfant\u00a0:", "Vous pouvez associer le profil d\u02bcun enfant existant à ce nouvel équipement ou créer un nouveau compte enfant\u00a0:")
            put("Qui va utiliser cet équipement ?", "Qui va utiliser cet équipement ?")
            put("Quand votre enfant utilisera cet appareil, vous obtiendrez des rapports personnalisés concernant ses activités et pourrez recevoir ses demandes\u00a0:", "Quand votre enfant utilisera cet appareil, vous obtiendrez des rapports personnalisés concernant ses activités et pourrez recevoir ses demandes\u00a0:")
            put("Connexion au service…", "Connexion au service…")
            put("Votre compte Garvivel a été verrouillé", "Votre compte Acme a été verrouillé")
            put("Configurer les autres sessions de l'ordinateur qui ne sont pas encore associées à un compte enfant\u00a0:", "Configurer les autres sessions de l'ordinateur qui ne sont pas encore associées à un compte enfant\u00a0:")
            put("Mot de passe", "Mot de passe")
            put("Pas de protection", "Pas de protection")
            put("E-mail parent oublié ?", "E-mail parent oublié ?")
            put("Annuler", "Annuler")
            put("Votre compte n'a pas encore été activé.", "Votre compte n'a pas encore été activé.")
            put("Confirmation", "Confirmation")
            put("J'ai activé mon compte", "J'ai activé mon compte")
            // The embedded blank line is kept identically in key and value, so the message keeps
            // its paragraph break.
            put("Un nombre important de tentative d\u02bcauthentification sur votre compte avec le mauvais mot de passe on été détecté.\n\nVous devez changer de mot de passe pour déverrouiller votre compte.", "Un nombre important de tentative d\u02bcauthentification sur votre compte avec le mauvais mot de passe on été détecté.\n\nVous devez changer de mot de passe pour déverrouiller votre compte.")
            put("Veuillez patienter…", "Veuillez patienter…")
            put("Inscription réussie", "Inscription réussie")
            // Continue and Continuer are separate keys; each caller gets back exactly the word it
            // passed.
            put("Continue", "Continue")
            put("• Vous pourrez à tout moment modifier ces règles à distance depuis votre application parent ", "• Vous pourrez à tout moment modifier ces règles à distance depuis votre application parent ")
            // Differs from the Précédent key above by one missing accent, so it is a separate
            // entry, and a caller passing either spelling finds a match.
            put("Précedent", "Précedent")
            // The %s placeholder survives in the value, so arguments formatted in after the lookup
            // still land in the message.
            put("Email send to %s", "Email send to %s")
            put("Créer un compte ", "Créer un compte ")
            put("• Créez un nouveau profil enfant ou ajoutez l’ordinateur à un profil existant.", "• Créez un nouveau profil enfant ou ajoutez l’ordinateur à un profil existant.")
            put("Check your mailbox!", "Check your mailbox!")
            // The guillemets with their inner no-break spaces are part of the key; a caller using
            // ordinary spaces would not find it.
            put("Vérifiez votre email ou cliquez sur «\u00a0Inscrivez-vous dès maintenant\u00a0»", "Vérifiez votre email ou cliquez sur «\u00a0Inscrivez-vous dès maintenant\u00a0»")
            put("• Si vous créez un nouveau profil, la protection Web «ado» sera automatiquement activé.", "• Si vous créez un nouveau profil, la protection Web «ado» sera automatiquement activé.")
            put("Changer de mot de passe", "Changer de mot de passe")
            put("Resend Activation Email", "Resend Activation Email")
            put("Création des profils", "Création des profils")
            put("Un garçon", "Un garçon")
            put(" et la ", " et la ")
            put("les autres ", "les autres ")
            put("Merci de vérifier votre mot de passe.", "Merci de vérifier votre mot de passe.")
            put("E-mail parent", "E-mail parent")
            put("Continuer", "Continuer")
            put("Politique de confidentialité", "Politique de confidentialité")
            put("Formulaire incomplet", "Formulaire incomplet")
            put("Reconnexion au service en cours…", "Reconnexion au service en cours…")
            put("Bienvenue !", "Bienvenue !")
            put("Enfant", "Enfant")
            put("Your license is no longer valid", "Your license is no longer valid")
            put("Nombre maximal d’appareils atteint avec votre compte.", "Nombre maximal d’appareils atteint avec votre compte.")
            put("https://www.garvivel.com/fr/politique-de-confidentialite/", "https://www.acme.example/fr/politique-de-confidentialite/")
            put("Garvivel Parents", "Acme Parents")
            // Because the map is a HashMap, its iteration order has nothing to do with the order
            // of these put calls.
            put("Me connecter", "Me connecter")
        }
    }
}
